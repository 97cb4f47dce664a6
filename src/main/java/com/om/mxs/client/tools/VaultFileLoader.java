/*
 * Finds the single file ending in ".vault" in the working directory, printing an error and ending
 * the process with status 1 when there is none or more than one.
 */
package com.om.mxs.client.tools;

import java.io.File;

class VaultFileLoader
{
    private VaultFileLoader()
    {
    }
    
    static File findVaultFileInCurrentDir()
    {
        File f  = new File(".");
        File[] files = f.listFiles();
        
        File vf = null;
        for (File file:files)
        {
            if (file.getName().endsWith(".vault"))
            {
                if (vf == null)
                {
                    vf = file;
                }
                else
                {
                    exit("More than one vault file in the current directory");
                }
            }
        }
        if (vf == null)
        {
            exit("Cannot find vault file in the current directory");
        }
        
        return vf;
    }
    /**
     * Because System.exit ends the process, findVaultFileInCurrentDir does not go on after a
     * second match and does not return null when nothing is found.
     */
    private static void exit(String msg)
    {
        System.out.println("Error:" + msg);
        System.exit(1);
    }

}
