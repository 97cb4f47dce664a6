/*
 * Lists every vault object whose MXFS_INTRASH attribute is true, printing each result, then the
 * result count and the search time in milliseconds. main finds a vault file in the current
 * directory and opens the vault before parsing the arguments into a Config, so even --help needs
 * that file. execute then runs one fast search using the Config's page size and oid-only flag. Any
 * Throwable on the way prints its stack trace and the usage text, then exits with status 1.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.Attribute;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.io.IOException;

/**
 * Find files in trash. Print OID of each file and total number of children.
 */
public class ListInTrash{


    public static void main(String[] args) {
        try {
            File vaultFile = VaultFileLoader.findVaultFileInCurrentDir();
            Vault v = ToolsUtils.createVault(vaultFile);
            Config cfg = new Config();
            parseAgrs(args, cfg);
            execute(v, cfg);
        } catch (Throwable e) {
            e.printStackTrace();
            usage();
            exit(e.getMessage());
        }
    }

    private static void execute(Vault v, Config cfg) throws IOException {
        final long start = System.currentTimeMillis();

        FastSearchUtils fsu = new FastSearchUtils(v, cfg.queryPageSize, cfg.oidOnly);
        Attribute inTrash = new Attribute("MXFS_INTRASH", true);

        // The whole result set comes back as one array, so every match is held in memory before
        // any line is printed.
        FastSearchUtils.FastSearchResult[] res = fsu.findReturningCoreAttributes(inTrash);

        // The timer stops before the results are printed, so the reported time covers only the
        // search.
        long now1 = System.currentTimeMillis();
        long took = now1 - start;
        for (FastSearchUtils.FastSearchResult r : res) {
            System.out.println(r);
        }

        System.out.println("Found children: " + res.length);
        System.out.println("Took [ms]: " + took);
    }

    private static void usage() {
        System.out.println("Usage:");
        System.out.println("    [--help] [--oidonly=true] [--querypagesize=1000]");
        System.out.println("");
        System.out.println("--help          - usage (this) information");
        System.out.println("--oidonly       - print only object IDs (do not print basic object metadata)");
        System.out.println("--querypagesize - size of a single internal result page used during search");
        System.out.println("");
    }

    private static void exit(String msg) {
        System.out.println("Error:" + msg);
        System.exit(1);
    }

    /**
     * A non-numeric page size makes Integer.parseInt throw, and that exception reaches the catch
     * in main. An unknown option exits with status 1, while --help exits with status 0.
     */
    private static void parseAgrs(String[] args, Config cfg) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--querypagesize=")) {
                String val = args[i].substring("--querypagesize=".length());
                cfg.queryPageSize = Integer.parseInt(val);
            } else if (args[i].startsWith("--oidonly=")) {
                String val = args[i].substring("--oidonly=".length());
                cfg.oidOnly = Boolean.parseBoolean(val);
            } else if (args[i].startsWith("--help")) {
                usage();
                System.exit(0);
            } else {
                exit("Unrecognized option: " + args[i]);
            }
        }

        // queryPageSize starts at 0, so unless a positive value is given it becomes 1000; the
        // assignment is made inside the printed expression.
        if (cfg.queryPageSize <= 0) {
            System.out.println("Using default query page size: " + (cfg.queryPageSize = 1000));
        }
    }

    private static class Config {

        int queryPageSize;
        /**
         * Any --oidonly value other than "true" (ignoring case) parses as false and requests basic
         * metadata as well.
         */
        boolean oidOnly = true;

        public Config() {
        }

    }

}
