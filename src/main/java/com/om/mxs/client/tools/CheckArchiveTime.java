/*
 * Command-line check that opens a vault from a vault file, reads object IDs one per line from a
 * second file, and prints each object's name, MXFS_PATH attribute and creation time. main first
 * checks that both files exist and otherwise exits with status 1 and the usage text. doWork then
 * runs the loop and releases the reader and the vault at the end.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MXFSFileAttributes;
import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.Vault;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckArchiveTime
{
    /**
     * In this pattern S prints the milliseconds part. The formatter is one static instance shared
     * by every call to msToDate.
     */
    private final static String pattern = "d MMM yyyy, HH:mm:ss S";
    private final static SimpleDateFormat format = new SimpleDateFormat(pattern);

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        if(args.length < 2)
            printUsageAndExit(null);

        File vaultFile = new File(args[0]);
        File objsFile = new File(args[1]);

        assertFileExists(vaultFile);
        assertFileExists(objsFile);

        CheckArchiveTime tool = new CheckArchiveTime();
        try
        {
            tool.doWork(vaultFile, objsFile);
        }
        catch(Exception e)
        {
            System.out.println("Checking archive time failed");
            e.printStackTrace();
        }
    }
    
    private void doWork(File vaultFile, File objsFile) throws Exception
    {
        BufferedReader in = null;
        Vault vault = null;
        try
        {
            // get vault from which objects should be retrieved
            vault = getVault(vaultFile);
            // input - obtain stream
            in = new BufferedReader(new FileReader(objsFile));
            String line;
            while((line = in.readLine()) != null)
            {
                // Each object is handled in its own try block, so a failing lookup or attribute
                // read is reported and the loop moves on to the next line.
                try
                {
                    // The ID is trimmed for the lookup, while messages print the line as it was
                    // read.
                    MxsObject object = vault.getObject(line.trim());
                    MXFSFileAttributes attrs = object.getMXFSFileAttributeView().readAttributes();
                    long created = attrs.creationTime();
                    String name = attrs.getName();
                    String path = object.getAttributeView().readString("MXFS_PATH");
                    // print message
                    System.out.println("Object " + line + " [name=" + name + ", path=" + path + "] was created at: " + msToDate(created));
                }
                catch(Exception e)
                {
                    System.out.println("Unable to check attributes for object " + line + ": " + e.getMessage());
                }
            }
        }
        finally
        {
            // Reader and vault are closed in separate try blocks, so a failure closing the reader
            // still lets the vault be disposed. Either may be null if getVault or opening the file
            // failed.
            if(in != null)
            {
                try { in.close(); } 
                catch(Exception e) { System.out.println("Failed to close tsv file: " + e.getMessage()); }
            }
            if(vault != null)
            {
                try { vault.dispose(); } 
                catch(Exception e) { System.out.println("Failed to close the client: " + e.getMessage()); }
            }
        }
    }
    
    private static String msToDate(long ms)
    {
        return format.format(new Date(ms));
    }

    private static Vault getVault(File vaultfile) throws Exception
    {
        return ToolsUtils.createVault(vaultfile);
    }
    
    private static void assertFileExists(File f)
    {
        if(!f.exists())
            printUsageAndExit("No such file: " + f.getAbsolutePath());
    }   
    
    private static void printUsageAndExit(String msg)
    {
        printUsage(msg);
        // Exits with status 1 after printing, so main never continues past a missing argument or
        // file.
        System.exit(1);
    }
    
    private static void printUsage(String msg)
    {
        if(msg != null)
            System.out.println(msg + "\n");
        System.out.println("CheckArchiveTime vaultFile fileContainingListOfObjects");
        System.out.println("    Tool will go through all objects in fileContainingListOfObjects and report their filename, path and archive time");
    }
}
