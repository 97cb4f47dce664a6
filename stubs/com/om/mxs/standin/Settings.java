/* Part of the stand-in MatrixStore server, which stands in for a real MatrixStore cluster: its settings (cluster,
 * vaults, users, access keys, applications, listen address), read from one plain properties file (standin.properties). */
package com.om.mxs.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

final class Settings {

    static final class VaultDef {
        String _id;
        String _name;
        long _quota;
    }

    /** What a user may do on one vault. */
    static final class Access {
        String _capabilities;
        String _tags;
        String[] _privileges;
    }

    static final class User {
        String _principal;
        String _password;
        String _id;
        String _fullName;
        /** vault id -> access; a vault without an entry is invisible to the user */
        final Map<String, Access> _vaults = new LinkedHashMap<>();

        String getSpace() {
            return _principal.substring(0, _principal.indexOf(':'));
        }
    }

    static final class AccessKey {
        String _id;
        String _secret;
        User _owner;
    }

    String _address;
    String _clusterId;
    String _clusterName;
    final Map<String, VaultDef> _vaults = new LinkedHashMap<>();     // by id
    final Map<String, User> _users = new LinkedHashMap<>();          // by principal
    final Map<String, AccessKey> _accessKeys = new HashMap<>();      // by id
    final Map<String, String[]> _apps = new HashMap<>();             // application name -> capability ids

    static Settings load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        Settings s = new Settings();
        s._address = p.getProperty("address", "127.0.0.1");
        s._clusterId = p.getProperty("cluster.id");
        s._clusterName = p.getProperty("cluster.name", "");
        Map<String, VaultDef> vaultsByName = new HashMap<>();
        for (String name : list(p, "vaults")) {
            VaultDef v = new VaultDef();
            v._id = p.getProperty("vault." + name + ".id");
            v._name = p.getProperty("vault." + name + ".name", name);
            v._quota = Long.parseLong(p.getProperty("vault." + name + ".quota", "0"));
            s._vaults.put(v._id, v);
            vaultsByName.put(name, v);
        }
        Map<String, User> usersByName = new HashMap<>();
        for (String name : list(p, "users")) {
            String prefix = "user." + name + ".";
            User u = new User();
            u._principal = p.getProperty(prefix + "principal", ":" + name);
            u._password = p.getProperty(prefix + "password", "");
            u._id = p.getProperty(prefix + "id", name);
            u._fullName = p.getProperty(prefix + "fullname", name);
            for (Map.Entry<String, VaultDef> v : vaultsByName.entrySet()) {
                String caps = p.getProperty(prefix + v.getKey() + ".capabilities");
                if (caps != null) {
                    Access a = new Access();
                    a._capabilities = caps;
                    a._tags = p.getProperty(prefix + v.getKey() + ".tags", "");
                    a._privileges = list(p, prefix + v.getKey() + ".privileges");
                    u._vaults.put(v.getValue()._id, a);
                }
            }
            s._users.put(u._principal, u);
            usersByName.put(name, u);
        }
        for (String name : list(p, "accesskeys")) {
            AccessKey k = new AccessKey();
            k._id = p.getProperty("accesskey." + name + ".id");
            k._secret = p.getProperty("accesskey." + name + ".secret");
            k._owner = usersByName.get(p.getProperty("accesskey." + name + ".owner"));
            s._accessKeys.put(k._id, k);
        }
        for (String name : list(p, "apps")) {
            s._apps.put(p.getProperty("app." + name + ".name", name), list(p, "app." + name + ".capabilities"));
        }
        return s;
    }

    User userById(String id) {
        for (User u : _users.values()) {
            if (u._id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private static String[] list(Properties p, String key) {
        String value = p.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }
}
