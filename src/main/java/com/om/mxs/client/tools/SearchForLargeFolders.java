/*
 * Walks a vault's folder tree depth first and prints every folder whose number of direct children
 * exceeds a threshold given on the command line. main turns key=value arguments into Args, then
 * opens a Vault either from a vault file or through a MatrixStore built from cluster settings. It
 * then calls listChildren, which searches for objects with a given parent OID and reads name,
 * category and path lines from each result. A folder is searched recursively before its parent's
 * own count is checked, so deeper folders are printed before their ancestors. main's finally block
 * releases the store and the vault whether or not the walk fails.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MatrixStore;
import com.om.mxs.client.japi.SearchTerm;
import com.om.mxs.client.japi.Vault;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.om.mxs.client.tools.ToolsConstants.MXFS_CATEGORY;
import static com.om.mxs.client.tools.ToolsConstants.MXFS_CATEGORY_FOLDER;
import static com.om.mxs.client.tools.ToolsConstants.MXFS_FILENAME;
import static com.om.mxs.client.tools.ToolsConstants.MXFS_PARENTOID;
import static com.om.mxs.client.tools.ToolsConstants.MXFS_PATH;
import static com.om.mxs.client.tools.ToolsUtils.getKey;
import static com.om.mxs.client.tools.ToolsUtils.getValue;

public class SearchForLargeFolders {

    /**
     * These attribute terms are built once and reused in the AND term of every listChildren call,
     * at every depth of the recursion.
     */
    private final static SearchTerm searchGetCat = ToolsUtils.searchTermReturnAttribute(MXFS_CATEGORY);
    private final static SearchTerm searchGetName = ToolsUtils.searchTermReturnAttribute(MXFS_FILENAME);
    private final static SearchTerm searchGetPath = ToolsUtils.searchTermReturnAttribute(MXFS_PATH);
    /**
     * Threshold on the child count; a folder is printed only when its count is strictly greater
     * than this value.
     */
    private final int moreThan;

    private SearchForLargeFolders(int printMoreThan) {
        this.moreThan = printMoreThan;
    }

    /**
     * When both a vault file and cluster settings are given, the file wins and the cluster
     * settings are ignored. Any exception is printed and not rethrown, so the walk stops but the
     * cleanup in finally still runs.
     */
    public static void main(String[] args) {
        Args parsedArgs = parseArgsOrExit(args);
        MatrixStore matrixStore = null;
        Vault vault = null;

        try {
            if (parsedArgs.file != null) {
                vault = ToolsUtils.createVault(parsedArgs.file);
            } else {
                // The IP string is split on commas without trimming, so "a,b" gives ["a","b"] but
                // "a, b" keeps the leading space on the second entry.
                String[] ips = parsedArgs.ips.split(",");
                matrixStore = ToolsUtils.newMatrixStore(ips, parsedArgs.cid, parsedArgs.user, parsedArgs.pass);
                vault = matrixStore.openVault(parsedArgs.vaultId);
            }

            SearchForLargeFolders worker = new SearchForLargeFolders(parsedArgs.printMoreThan);
            // The walk starts by using an empty OID as the parent OID. "root" and "/" are only
            // labels used if that top level is printed.
            worker.listChildren(vault, "root", "/", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // matrixStore is set only in the cluster branch; with a vault file only the vault is
            // disposed.
            if (matrixStore != null) {
                matrixStore.closeConnection();
                matrixStore.dispose();
            }
            if (vault != null) {
                vault.dispose();
            }
        }
    }

    /**
     * Searches one level, recursing into each child folder as it is met, so the call stack grows
     * with folder depth and each level keeps its own iterator open. It prints this folder only
     * after all of its children have been walked.
     */
    private void listChildren(Vault vault, String name, String path, String oid) throws Exception {
        SearchTerm searchRootTerm = SearchTerm.createSimpleTerm(MXFS_PARENTOID, oid);

        SearchTerm term = SearchTerm.createANDTerm(
                new SearchTerm[]{searchRootTerm, searchGetName, searchGetCat, searchGetPath});

        Iterator<String> it = vault.searchObjectsIterator(term, 1_000);

        int count = 0;
        // count is raised before the newline check, so entries skipped below still count as
        // children of this folder.
        while (it.hasNext()) {
            count++;
            String res = it.next();
            // A result with no newline has no attribute lines, so it cannot be classified or
            // recursed into.
            if(!res.contains("\n")){
                continue;
            }
            String[] lines = res.split("\n");
            // The first line of a result is taken as the object's OID; it becomes the parent OID
            // of the recursive search.
            String resoid = lines[0];
            // "NOTSET" stays in place when the matching attribute line is missing, and a folder
            // without a name line is still recursed into under that label.
            String resname = "NOTSET";
            String respath = "NOTSET";
            boolean isFolder = false;

            for (int i = 1; i < lines.length; i++) {
                if (lines[i].startsWith(MXFS_FILENAME)) {
                    resname = ToolsUtils.getValue(lines[i]);
                } else if (lines[i].startsWith(MXFS_CATEGORY)) {
                    // A category value that is not an integer throws NumberFormatException here,
                    // which ends the whole walk in main.
                    isFolder = isFolder(ToolsUtils.getValue(lines[i]));
                } else if (lines[i].startsWith(MXFS_PATH)) {
                    respath = ToolsUtils.getValue(lines[i]);
                }
            }

            if (isFolder) {
                listChildren(vault, resname, respath, resoid);
            }
        }

        // Example: with size=100, a folder with 100 children is not printed and one with 101 is.
        if (count > moreThan) {
            System.out.println("Folder " + name + " has " + count + " children  [path=" + path + "] [oid=" + oid + "]");
        }
    }

    /*
     * Returns true if the given MXFS_CATEGORY value denotes a folder.
     */
    private static boolean isFolder(String catValue) {
        // parseInt throws on empty or non-numeric text instead of returning false.
        int val = Integer.parseInt(catValue);
        return (val == MXFS_CATEGORY_FOLDER);
    }

    /**
     * With no arguments it prints usage and exits with status 0. Invalid arguments exit with
     * status 1. When it returns, the result is never null.
     */
    private static Args parseArgsOrExit(String[] args) {
        if (args.length == 0) {
            Args.printUsage();
            System.exit(0);
        }

        Args parsed = null;
        try {
            parsed = new Args(args);
        } catch (IllegalArgumentException e) {
            System.err.println("\nInvalid arguments:");
            System.err.println(e.getMessage());
            System.exit(1);
        }
        return parsed;
    }

    private static class Args {

        private static final String KEY_CID = "cid";
        private static final String KEY_IPS = "ips";
        private static final String KEY_VAULT = "vaultid";
        private static final String KEY_USER = "user";
        private static final String KEY_PASS = "pass";
        private static final String KEY_VAULT_FILE = "file";
        private static final String KEY_FOLDER_SIZE = "size";

        String cid = null;
        String ips = null;
        String vaultId = null;
        String user = null;
        String pass = null;
        File file = null;
        /**
         * The -1 sentinel makes a missing size argument fail validation in assertArgs.
         */
        private int printMoreThan = -1;

        /**
         * Parsing runs before validation, and the constructor throws IllegalArgumentException
         * listing every problem found.
         */
        private Args(String[] args) {
            parse(args);
            assertArgs();
        }

        private void parse(String[] args) {
            for (String arg : args) {
                String key = getKey(arg);
                String val = getValue(arg);

                // Unknown keys are reported on stderr and skipped, not rejected. A repeated key
                // overwrites its earlier value.
                switch (key) {
                    case KEY_CID:
                        this.cid = val;
                        break;
                    case KEY_IPS:
                        this.ips = val;
                        break;
                    case KEY_VAULT:
                        this.vaultId = val;
                        break;
                    case KEY_USER:
                        this.user = val;
                        break;
                    case KEY_PASS:
                        this.pass = val;
                        break;
                    case KEY_VAULT_FILE:
                        this.file = new File(val);
                        break;
                    case KEY_FOLDER_SIZE:
                        // NumberFormatException is a subclass of IllegalArgumentException, so a
                        // non-numeric size is caught by parseArgsOrExit and exits with status 1.
                        this.printMoreThan = Integer.parseInt(val);
                        break;
                    default:
                        System.err.println("Could not parse argument '" + arg + "'");
                        break;
                }
            }
        }

        /**
         * Collects all problems before throwing, so the user sees every error at once. The cluster
         * settings are required only when no file is given.
         */
        private void assertArgs() {
            List<String> errs = new ArrayList<>();
            if (file == null) {
                List<String> tmpErrs = new ArrayList<>();
                if (cid == null) {
                    tmpErrs.add("  Must supply a clusterId");
                }

                if (ips == null) {
                    tmpErrs.add("  Must supply the ips of the cluster as a comma separated list");
                }

                if (vaultId == null) {
                    tmpErrs.add("  Must supply a vaultId");
                }

                if (user == null) {
                    tmpErrs.add("  Must supply a user name or access key that can access the vault");
                }

                if (pass == null) {
                    tmpErrs.add("  Must supply a password or access secret for the given user");
                }

                if (!tmpErrs.isEmpty()) {
                    errs.add("Did not supply a vault files so;");
                    errs.addAll(tmpErrs);
                }
            } else {
                if (!file.exists()) {
                    errs.add("File " + file.getAbsolutePath() + " does not exist");
                }
            }

            // Zero passes this check; only negative values are rejected.
            if (this.printMoreThan < 0) {
                errs.add("Must supply a positive value to print folders than contain more than X children");
            }

            if (!errs.isEmpty()) {
                throw new IllegalArgumentException(formatErrs(errs));
            }
        }

        /**
         * Joins the errors with newlines and drops the trailing one. Example: ["a","b"] becomes
         * "a\nb".
         */
        private static String formatErrs(List<String> errs) {
            String sep = "\n";
            String output = "";
            for (String err : errs) {
                output += err;
                output += sep;
            }
            if (output.endsWith(sep)) {
                output = output.substring(0, output.length() - sep.length());
            }
            return output;
        }

        static void printUsage() {
            StringBuilder sb = new StringBuilder("SearchForLargeFolders [");
            sb.append(KEY_CID).append("=clusterId ");
            sb.append(KEY_IPS).append("=ips ");
            sb.append(KEY_VAULT).append("=vaultId ");
            sb.append(KEY_USER).append("=user ");
            sb.append(KEY_PASS).append("=pass");
            sb.append("] or [");
            sb.append(KEY_VAULT_FILE).append("=pathToFile");
            sb.append("] ");
            sb.append(KEY_FOLDER_SIZE).append("=int");
            sb.append("\n");
            sb.append("\t").append(KEY_CID).append("\t\t").append("ID of the cluster").append("\n");
            sb.append("\t").append(KEY_IPS).append("\t\t").append("Comma separated list of ip addresses for the cluster").append("\n");
            sb.append("\t").append(KEY_VAULT).append("\t\t").append("Vault to be searched").append("\n");
            sb.append("\t").append(KEY_USER).append("\t\t").append("User that has access to the vault. This can be a user name or an accesskey").append("\n");
            sb.append("\t").append(KEY_PASS).append("\t\t").append("Password/Secret for that user").append("\n");
            sb.append("\t").append(KEY_VAULT_FILE).append("\t\t").append("Path to a vault file").append("\n");
            sb.append("\t").append(KEY_FOLDER_SIZE).append("\t\t").append("A folder name and size will be printed if it contains more than this many files");

            System.out.println(sb.toString());
        }
    }

}
