/*
 * Provides the shared run sequence for command-line tools that work on a single vault. execute
 * parses arguments, validates the configuration, opens the MatrixStore and then the vault, and
 * finally calls the subclass's doExecute. The order matters because each step reads state the step
 * before it stored in _connCfg, _mxs or _vault. The common connection flags are parsed here, and
 * the subclass parses the same array for its own flags. A connection comes either from --ips plus
 * credentials, which are prompted for when empty, or from a vault file, which defaults to one
 * found in the current directory. On failure execute prints the elapsed time and the stack trace,
 * releases connections and exits with status 1 after printing usage.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.MatrixStoreConnection;
import com.om.mxs.client.japi.Vault;
import com.om.mxs.client.japi.cred.Credentials;
import com.om.mxs.client.utils.StringUtils;

import java.io.Console;
import java.io.File;
import java.io.IOException;

import static com.om.mxs.client.tools.ToolsUtils.isValidUUID;
import static com.om.mxs.client.tools.ToolsUtils.out;

/**
 * Base class for single vault tools.
 * This class takes care of parsing arguments, initializing connections to supplied vault, and disposing connection at
 * the end.
 */
abstract class SingleVaultToolBaseClass {

    private String[] _args;
    private ConnectionConfig _connCfg;
    private MatrixStore _mxs;
    private Vault _vault;


    /**
     * Called for --help and by exitWithError, so it must work before any connection exists.
     */
    abstract void usage();

    /**
     * Receives the full argument array, basic connection flags included; isBasicArgument lets
     * subclasses skip those.
     */
    abstract void doParseArgs(String[] args);

    /**
     * Runs before the connection settings are checked, so it cannot rely on the vault file having
     * been read.
     */
    abstract void doValidateConfig();

    /**
     * Derived classes have to implement this method to do specific processing.
     */
    abstract void doExecute() throws Exception;


    /**
     * Only stores the arguments; nothing is parsed until execute runs.
     */
    SingleVaultToolBaseClass(String[] args) {
        _args = args;
    }

    protected final void execute() {

        long start = System.currentTimeMillis();

        try {
            // Prepare
            parseArgs(_args);    // first parse args into internal configuration
            validateConfig();    // then validate config
            setupMatrixStore();  // then setup matrixstore
            setupVault();        // then setup vault

            // Run!
            doExecute();
        }
        catch (Exception e) {
            // Elapsed time from the start of parsing to the failure, whichever step failed.
            long took = System.currentTimeMillis() - start;
            out("Exception after " + StringUtils.formatMs(took));
            e.printStackTrace(System.out);
            out("");
            // System.exit does not run the finally block, so connections are released here before
            // exitWithError ends the process.
            disposeConnections();
            exitWithError(e.getMessage());
        }
        finally {
            disposeConnections();
        }
    }

    /**
     * Both accessors return null until setupMatrixStore and setupVault have run, so they are only
     * usable from doExecute.
     */
    protected MatrixStore mxs() {
        return _mxs;
    }

    protected Vault vault() {
        return _vault;
    }


    // --------------------------------------------------------------------------------------------------------------------
    // Static utility methods

    protected static void printHelpVersionOptions() {
        out("    [-v --version]");
        out("    [-h --help]");
    }

    protected static void printConnectionOptions() {
        out(" connection:");
        out("    --ips=<ip1,ip2,...,ipN> --vaultid=<vaultId> [--spacename=''] --login=<mylogin> --pwd=<mypwd>");
        out("    or");
        out("    --vaultfile=/path/to/vaultfile");
    }

    protected static void printHelpVersionDescription() {
        out("-h, --help          - prints usage (this) information");
        out("-v, --version       - prints version of the API library");
    }

    protected static void printConnectionDescription() {
        out("--ips               - comma-separated list of hostnames/IP addresses of the cluster. Implies --spacename, --login, --pwd will be used.");
        out("--spacename         - name of the Space (tenant) of the user. Used only with --ips.");
        out("--login             - login of a user. Used only with --ips. If not specified user will be prompted to provide it.");
        out("--pwd               - password of the user matching specified login. Used only with --ips. If not specified user will be prompted to provide it.");
        out("--vaultid           - ID of a vault on which search should be performed");
        out("--vaultfile         - path to a vault file to act on");
        out("                      If not specified program attempts to load a vault file from the current directory.");
    }

    /**
     * Matching is by prefix, so any argument beginning with "-h" or "-v", such as "-verbose", also
     * counts as basic.
     */
    protected static boolean isBasicArgument(String arg) {
        String[] connPrefixes = {"--vaultfile=", "--ips=", "--vaultid=", "--spacename=", "--login=", "--pwd=",
                "-h", "--help", "-v", "--version"};

        for (String prefix : connPrefixes) {
            if (arg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null message prints only the usage text. The method always exits with status 1 and never
     * returns.
     */
    protected void exitWithError(String msg) {
        if (msg != null) {
            out("Error:" + msg);
        }
        out("");
        usage();
        System.exit(1);
    }


    //--------------------------------------------------------------------------------------------------------------------
    // Private methods

    private void parseArgs(String[] args) {

        parseBasicArguments(args);
        doParseArgs(args);
    }

    private void validateConfig() throws IOException {

        doValidateConfig();

        // A null ips value selects vault-file mode; in that mode login, password and --vaultid are
        // not used.
        if (_connCfg.ips == null) { // if using vault file
            if (_connCfg.vaultFile == null) { // if no vault file given use default in current dir
                _connCfg.vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
            }
            // if vault file not found - exit
            File vaultFile = _connCfg.vaultFile;
            if (!vaultFile.exists()) {
                throw new IllegalArgumentException("Vault file does not exist: " + vaultFile);
            }

            // if vault file found try to parse it
            if (!vaultFile.isFile()) {
                throw new IllegalArgumentException("Vault file path does not point to a file: " + vaultFile);
            }

            ToolsUtils.UserInfoExtended info = ToolsUtils.parseVaultFileExtended(vaultFile);
            _connCfg.vaultFileUserInfo = info;
            // The vault ID from the file replaces any --vaultid given on the command line.
            _connCfg.vaultId = info.getVaultId();

            validateVaultId(); // validate vault
        }
        else {
            promptForCredentialsIfNotGiven();
        }
    }

    /**
     * An empty ID exits before the UUID check is reached, so the user gets the more specific
     * message.
     */
    protected void validateVaultId() {
        if (_connCfg.vaultId.isEmpty()) {
            exitWithError("Missing parameter --vaultid");

        }
        if (!isValidUUID(_connCfg.vaultId)) {
            exitWithError("Parameter --vaultid has invalid value (not an ID)");
        }
    }

    private void disposeConnections() {
        if (_vault != null) {
            _vault.dispose();
        }

        // The vault is disposed before the store it was opened from is closed.
        if (_mxs != null) {
            _mxs.closeConnection();
            _mxs.dispose();
        }
    }

    /**
     * Later duplicates overwrite earlier ones, and unknown arguments are left for doParseArgs. -v
     * and -h exit as soon as they are reached, so later arguments and the subclass parser never
     * run.
     */
    private void parseBasicArguments(String[] args) {

        ConnectionConfig cfg = new ConnectionConfig();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("--vaultfile=")) {
                String val = ArgumentParser.parseValue(arg);
                cfg.vaultFile = new File(val);
            }
            else if (arg.startsWith("--ips=")) {
                cfg.ips = ArgumentParser.parseValue(arg);
            }
            else if (arg.startsWith("--vaultid=")) {
                cfg.vaultId = ArgumentParser.parseValue(arg);
            }
            else if (arg.startsWith("--spacename=")) {
                cfg.spaceName = ArgumentParser.parseValue(arg);
            }
            else if (arg.startsWith("--login=")) {
                cfg.login = ArgumentParser.parseValue(arg);
            }
            else if (arg.startsWith("--pwd=")) {
                cfg.pwd = ArgumentParser.parseValue(arg);
            }
            else if (arg.equals("-v") || arg.equals("--version")) {
                String v = ToolsUtils.readVersion();
                out(v);
                System.exit(0);
            }
            else if (arg.equals("-h") || arg.equals("--help")) {
                usage();
                System.exit(0);
            }
        }
        _connCfg = cfg;
    }

    private void promptForCredentialsIfNotGiven() {
        // An empty value counts as not given, so "--login=" also triggers the prompt.
        if (_connCfg.login.isEmpty()) {
            Console console = System.console();
            if (console == null) {
                exitWithError("Prompt for login not supported in this environment. Please specify login as an argument or use a vault file");
            }

            // readPassword is used for the login too, so the login is not echoed while typed.
            _connCfg.login = new String(console.readPassword("Login: "));
        }

        if (_connCfg.pwd.isEmpty()) {
            Console console = System.console();
            if (console == null) {
                exitWithError("Prompt for password not supported in this environment. Please specify password as an argument or use a vault file");
            }

            char[] pwd = console.readPassword("Password: ");
            _connCfg.pwd = new String(pwd);
        }


        // Checked again because the user may just press Enter at the prompt.
        if (_connCfg.login.isEmpty()) {
            exitWithError("Please specify login");
        }

        if (_connCfg.pwd.isEmpty()) {
            exitWithError("Please specify password");
        }
    }

    private void setupMatrixStore() throws IOException {

        MatrixStoreConnection conn;
        Credentials cred;
        if (_connCfg.ips != null) {
            // Only the MatrixStoreConnection hosts come from --ips. The space name defaults to an
            // empty string when --spacename is absent.
            String ips[] = ArgumentParser.parseCommaValuesTrimmed(_connCfg.ips);
            conn = MatrixStoreConnection.builder().withHosts(ips).build();
            cred = Credentials.newSpacenameUsernamePasswordCredentials(_connCfg.spaceName, _connCfg.login, _connCfg.pwd);
        }
        else {
            // vaultFileUserInfo is set only in validateConfig's vault-file branch, which is why
            // validateConfig must run first.
            ToolsUtils.UserInfoExtended info = _connCfg.vaultFileUserInfo;
            conn = info.toMatrixStoreConnection();
            cred = info.toCredentials();
        }

        _mxs = ToolsUtils.newMatrixStore(conn, cred);
    }

    protected void setupVault() throws IOException {
        try {
            _vault = _mxs.openVault(_connCfg.vaultId);
        }
        catch (IOException e) {
            // Rewraps the failure with a general message and keeps the original as its cause.
            throw new IOException("Failed to establish connection", e);
        }
    }


    //--------------------------------------------------------------------------------------------------------------------
    // Private classes

    private static class ConnectionConfig {
        String ips;
        String vaultId = "";
        String spaceName = "";
        String login = "";
        String pwd = "";
        File vaultFile;
        ToolsUtils.UserInfoExtended vaultFileUserInfo;
    }
}
