/*
 * Checks, for each object ID in a text file, whether the object's content can be opened and its
 * first byte read. It writes a "Valid object" or "Invalid object" line per ID to a new output
 * file. main runs parseArgs, validateArgs and checkForTombstones in that order; the first two fill
 * and check the three File fields that the last one reads. A failure of the run as a whole is
 * printed rather than rethrown.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsInputStream;
import com.om.mxs.client.japi.Vault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Utility to check if list of objects are "good" and would not throw an EXT
 * when getting a content stream.<br>
 * 
 * Make sure the format of the file has the oid as the first entry in each line
 * 
 * Objects must be given in a file Results will be written to output file
 * 
 */
public class ObjectValidator {

    private static final String KEY_OBJECTS_FILE = "objects";
    private static final String KEY_VAULT_FILE = "vaultfile";
    private static final String KEY_OUT_FILE = "out";

    private File _objectsFile = null;
    private File _vaultFile = null;
    private File _outFile = null;

    public static void main(String[] args) {
        if (args.length == 0) {
            printUsageAndExit(null);
        }

        try {
            ObjectValidator tool = new ObjectValidator();
            tool.parseArgs(args);
            tool.validateArgs();
            tool.checkForTombstones();
        } catch (Exception e) {
            System.out.println("Failed to check if obejcts are valid");
            e.printStackTrace();
        }
    }

    private void checkForTombstones() throws Exception {
        BufferedReader in = null;
        FileWriter out = null;
        Vault vault = null;
        try {
            vault = getVault(_vaultFile);
            in = new BufferedReader(new FileReader(_objectsFile));
            out = new FileWriter(_outFile);
            String line;
            while ((line = in.readLine()) != null) {
                // Lines starting with "oid" are treated as a header and skipped.
                if (line.startsWith("oid")) {
                    continue;
                }
                // Splits on single whitespace characters and keeps only the first field. Example:
                // "abc123\t42\tname" gives oid "abc123".
                String[] parts = line.split("\\s");
                String oid = parts[0];
                MxsInputStream objIn = null;
                try {
                    // Opening the stream and reading one byte forces the content to be fetched.
                    // Any exception marks the object invalid with its message, and the loop moves
                    // on to the next line.
                    objIn = vault.getObject(oid).newInputStream();
                    objIn.read();
                    out.write("Valid object: " + oid + "\n");
                } catch (Exception e) {
                    out.write("Invalid object: " + oid + ". Error: " + e.getMessage() + "\n");
                } finally {
                    // Each object's stream is closed right after its check; a close failure only
                    // prints a warning.
                    if (objIn != null) {
                        try {
                            objIn.close();
                        } catch (Exception e) {
                            System.out.println("Warning! Failed to close object stream for " + oid + ": " + e.getMessage());
                        }
                    }
                }
            }
        } finally {
            // Each resource is closed in its own try, so a failure closing one still lets the
            // others close; the vault is disposed last.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    System.out.println("Failed to close tsv file: " + e.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    System.out.println("Failed to close output stream: " + e.getMessage());
                }
            }
            if (vault != null) {
                try {
                    vault.dispose();
                } catch (Exception e) {
                    System.out.println("Failed to close the client: " + e.getMessage());
                }

            }
        }
    }

    private void parseArgs(String[] args) {
        for (String arg : args) {
            String key = ToolsUtils.getKey(arg);
            String val = ToolsUtils.getValue(arg);
            // The switch compares keys exactly and case-sensitively, without dashes, for example
            // objects=list.tsv. Unknown keys are ignored and a repeated key keeps its last value.
            switch (key) {
            case KEY_OBJECTS_FILE:
                _objectsFile = new File(val);
                break;
            case KEY_VAULT_FILE:
                _vaultFile = new File(val);
                break;
            case KEY_OUT_FILE:
                _outFile = new File(val);
                break;
            }
        }
    }

    private void validateArgs() {
        // All three files are required, and the output must not exist yet. printUsageAndExit ends
        // the process with status 0 even on these errors.
        if (_objectsFile == null || _vaultFile == null || _outFile == null) {
            printUsageAndExit("Missing arguments");
        }
        if (!_objectsFile.exists()) {
            printUsageAndExit("Objects files does not exist: " + _objectsFile.getAbsolutePath());
        }
        if (!_vaultFile.exists()) {
            printUsageAndExit("Vault file does not exist: " + _vaultFile.getAbsolutePath());
        }
        if (_outFile.exists()) {
            printUsageAndExit("Cannot continue, output file already exists: " + _outFile);
        }
    }

    private static Vault getVault(File vaultfile) throws Exception {
        return ToolsUtils.createVault(vaultfile);
    }

    private static void printUsageAndExit(String msg) {
        printUsage(msg);
        System.exit(0);
    }

    private static void printUsage(String msg) {
        if (msg != null) {
            System.out.println(msg + "\n");
        }
        System.out.println("ObjectValidator objects=tsvFile vaultfile=vaultFile out=outputFile");
        System.out.println("    objects    File containing the objectIds to check. Expect oid to be first entry of each line");
        System.out.println("    vaultfile  File containing vault connection information");
        System.out.println("    out    File to write the results to");
    }
}
