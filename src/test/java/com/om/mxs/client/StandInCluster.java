package com.om.mxs.client;

import com.om.mxs.standin.StandInServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Test support: starts the stand-in MatrixStore server of stubs/ once for the test JVM, from the settings file
 * stubs/standin.properties (or the one the system property standin.settings names), and gives the values of those
 * settings that the tests log in with.
 */
public final class StandInCluster {

    /**
     * Read once when the class loads. The system property standin.settings overrides the default
     * path.
     */
    private static final File SETTINGS = new File(System.getProperty("standin.settings", "stubs/standin.properties"));
    private static final Properties _settings = new Properties();
    private static StandInServer _server;

    static {
        // Must stay above the constants below: static initializers run in textual order, and get()
        // before the load would return null.
        try (InputStream in = new FileInputStream(SETTINGS)) {
            _settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS, e);
        }
    }

    public static final String HOST = get("address");
    public static final String CLUSTER_ID = get("cluster.id");
    public static final String VAULT_ID = get("vault.main.id");
    public static final String ARCHIVE_VAULT_ID = get("vault.archive.id");
    /**
     * The admin and user principals are used without their first character. The editor principal
     * is used whole.
     */
    public static final String LOGIN = get("user.admin.principal").substring(1);
    public static final String PASSWORD = get("user.admin.password");
    public static final String USER_LOGIN = get("user.user.principal").substring(1);
    public static final String USER_PASSWORD = get("user.user.password");
    public static final String SPACE_LOGIN = get("user.editor.principal");
    public static final String SPACE_PASSWORD = get("user.editor.password");
    public static final String ACCESS_KEY_ID = get("accesskey.key.id");
    public static final String ACCESS_KEY_SECRET = get("accesskey.key.secret");
    public static final String APP = get("app.app.name");

    private StandInCluster() {
    }

    private static String get(String key) {
        return _settings.getProperty(key);
    }

    /** Starts the server unless it runs already. */
    public static synchronized void start() throws IOException {
        if (_server == null) {
            _server = StandInServer.start(SETTINGS);
        }
    }
}
