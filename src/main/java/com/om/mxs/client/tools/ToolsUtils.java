/*
 * Static helpers for the command-line tools: reading a vault properties file into connection and
 * credential settings, opening a vault or a MatrixStore from them, sorting an object's attributes,
 * computing and formatting transfer speeds, splitting key=value arguments and reading the jar's
 * version. The vault path runs loadVaultFile through readProperty and readPropertyOptional into a
 * UserInfo wrapped by UserInfoExtended, whose toCredentials and toMatrixStoreConnection turn the
 * same settings into builder inputs. The helpers share no state and the class cannot be
 * instantiated.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.MatrixStoreConnection;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.UserInfo;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.japi.cred.Credentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.doomdark.uuid.UUID;

class ToolsUtils
{
    private ToolsUtils()
    {
    }

    /**
     * Opens the vault from the file's UserInfo alone; the space-name and login fields read into
     * UserInfoExtended play no part on this path.
     */
    static Vault createVault(File vaultFile) throws IOException
    {
        UserInfoExtended infoExt = parseVaultFileExtended(vaultFile);
        UserInfo info = infoExt.info;
        return MatrixStore.openVault(info);
    }
    
    /**
     * The keys "vault" and "addresses" must be present and not blank, or an IOException names the
     * key. "cluster", "user", "password", "spaceName", "login" and "loginPwd" are optional and
     * stay null when absent.
     */
    static UserInfoExtended parseVaultFileExtended(File vaultFile) throws IOException
    {
        Properties p = loadVaultFile(vaultFile);

        String clusterID = readPropertyOptional(p,"cluster");
        String vaultId = readProperty(p, "vault");
        String addresses = readProperty(p, "addresses");
        String user = readPropertyOptional(p, "user");
        String password = readPropertyOptional(p, "password");
        
        UserInfo info = new UserInfo(addresses, clusterID, vaultId, user, password);
        
        UserInfoExtended infoExt = new UserInfoExtended(info);
        
        infoExt.spaceName = readPropertyOptional(p, "spaceName");
        infoExt.login = readPropertyOptional(p, "login");
        infoExt.loginPwd = readPropertyOptional(p, "loginPwd");
        
        return infoExt;
    }

    /**
     * Uses access-key credentials when the user has the shape isAK checks for, otherwise
     * username/password credentials, then delegates to the two-argument overload.
     */
    static MatrixStore newMatrixStore(String[] ips, String clusterId, String user, String pass) throws IOException
    {
        MatrixStoreConnection conn = MatrixStoreConnection.builder().withHosts(ips).withClusterId(clusterId).build();
        Credentials creds = isAK(user) ? Credentials.newAccessKeyCredentials(user, pass) 
        			: Credentials.newUsernamePasswordCredentials(user, pass);
        return newMatrixStore(conn, creds);
    }
    
    static MatrixStore newMatrixStore(MatrixStoreConnection conn, Credentials cred) throws IOException
    {
       return MatrixStore.builder().withConnection(conn).withCredentials(cred).build();
    }
    
    /**
     * Collecting into a TreeMap makes callers iterate attributes in ascending String order of key;
     * if two attributes share a key, the one the iterator returns later replaces the earlier.
     */
    static TreeMap<String, Attribute> getSortedAttrs(MxsObject ob) throws IOException
    {
        ObjectTypedAttributeView view = ob.getAttributeView();
        TreeMap<String, Attribute> map = new TreeMap<String, Attribute>();

        Iterator<Attribute> it = view.iterator();
        while (it.hasNext())
        {
            Attribute at = it.next();
            map.put(at.getKey(), at);
        }
        return map;
    }
    
    public static String calculateSpeedMBperSecFormatted(long bytes, long tookMs)
    {
        double speed = calculateSpeedMBPerSec(bytes, tookMs);
        return formatResult(speed);
    }
    
    /**
     * Computes decimal megabytes per second as bytes*1000/1,000,000/ms; for example, 5,000,000
     * bytes in 2000 ms gives 5e9/1e6 = 5000, then 5000/2000 = 2.5.
     */
    public static double calculateSpeedMBPerSec(long bytes, long tookMs)
    {
        // Multiplying by the double 1000.0 first keeps large byte counts from overflowing long
        // arithmetic.
        double speed = 1000.0 * bytes;
        speed /= (1000 * 1000);
        
        // A zero duration is counted as 1 ms so the final division never divides by zero.
        if (tookMs == 0)
        {
            tookMs = 1;
        }
        
        speed /= tookMs;
        return speed;
    }
    
    /**
     * The "#.##" pattern prints at most two fraction digits and drops trailing zeros, so 2.5
     * prints as "2.5" and 3.14159 as "3.14".
     */
    public static String formatResult(double speed)
    {
        NumberFormat nf = new DecimalFormat("#.##");
        return nf.format(speed);
    }
    
    /**
     * Splits on the first "=" only, so "a=b=c" gives key "a" and value "b=c"; an argument without
     * "=" is returned whole by both getKey and getValue.
     */
    static String getKey(String arg)
    {
        if (!arg.contains("=")) {
            return arg;
        }
        return arg.split("=",2)[0];
    }

    static String getValue(String arg)
    {
        if (!arg.contains("=")) {
            return arg;
        }
        return arg.split("=",2)[1];
    }

    static SearchTerm searchTermReturnAttribute(String key)
    {
        return SearchTerm.createSimpleTerm("__mxs__rtn_attr", key);
    }
    
    static void out()
    {
        out(null);
    }
    /**
     * A null argument prints an empty line rather than the text "null".
     */
    static void out(Object s)
    {
        if(s == null)
            System.out.println();
        else
            System.out.println(s);
    }
    
    /**
     * Holds the vault file's UserInfo plus the optional space-name login fields, which
     * toCredentials uses only when no user is set.
     */
    static class UserInfoExtended 
    {
        private final UserInfo info;
        private String spaceName;
        private String login;
        private String loginPwd;
        
        private UserInfoExtended(UserInfo info)
        {
            this.info = info;
        }
        
        /**
         * A missing or empty user selects credentials built from spaceName, login and loginPwd;
         * any other user is taken as an access key id and paired with the file's password.
         */
        Credentials toCredentials()
        {
            String accessKeyId = info.getUser();
            if (accessKeyId == null || accessKeyId.isEmpty())
            {
                return Credentials.newSpacenameUsernamePasswordCredentials(spaceName, login, loginPwd);
            }
            return Credentials.newAccessKeyCredentials(accessKeyId, info.getPassword());
        }
        
        /**
         * The cluster id is applied only when it is non-empty, so a vault file without "cluster"
         * builds a connection from the hosts alone.
         */
        MatrixStoreConnection toMatrixStoreConnection() throws IOException
        {
            MatrixStoreConnection.MatrixStoreConnectionBuilder builder = MatrixStoreConnection.builder();
            if (info.getClusterId() != null && !info.getClusterId().isEmpty()) 
                builder.withClusterId(info.getClusterId());
                
            builder.withHosts(info.getAddresses());
            return builder.build();
        }

        String getVaultId()
        {
            return info.getVault();
        }
    }
    
    private static Properties loadVaultFile(File vaultFile) throws IOException
    {
        // try-with-resources closes the stream even when Properties.load fails.
        try (FileInputStream inStream = new FileInputStream(vaultFile))
        {
            Properties p = new Properties();
            p.load(inStream);
            return p;
        }
    }
    
    private static String readPropertyOptional(Properties p, String key)
    {
        return p.getProperty(key);
    }
    
    /**
     * Whitespace-only values count as missing, so "vault=   " is rejected; an accepted value is
     * returned untrimmed.
     */
    private static String readProperty(Properties p, String key) throws IOException
    {
        String val = p.getProperty(key);
        if (val == null || val.trim().isEmpty())
        {
            throw new IOException("Invalid or missing property " + key + " in vault file");
        }
        return val;
    }

    /**
     * Treats a user of exactly 36 characters that splits into five parts on "-" as an access key
     * id.
     */
    private static boolean isAK(String user)
    {
    		return (user != null && user.length() == 36 && user.split("-").length == 5);
    }

    /**
     * Returns "Unknown" when the manifest has no non-empty Implementation-Version or when any step
     * throws.
     */
    public static String readVersion()
    {
        String version = "Unknown";
        try 
        {
            // The loader is built over just the location this class was loaded from, so
            // findResource looks up the manifest there; the inner try closes it afterwards.
            URLClassLoader cl = new URLClassLoader(new URL[] {ToolsUtils.class.getProtectionDomain().getCodeSource().getLocation()}, null);
            try (URLClassLoader auto = cl)
            {
                URL url = cl.findResource("META-INF/MANIFEST.MF");
                try (InputStream stream = url.openStream())
                {
                   Manifest manifest = new Manifest(stream);
                   Attributes attrs = manifest.getMainAttributes();
                   String v = attrs.getValue("Implementation-Version");
                   if (v != null && !v.isEmpty())
                   {
                       version = v;
                   }
                }
            }
        } 
        catch (Exception e) {}
        return version;
    }

    /**
     * Only a NumberFormatException from UUID.valueOf yields false; any other exception reaches the
     * caller.
     */
    static boolean isValidUUID(String id)
    {
        try
        {
            UUID.valueOf(id);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
