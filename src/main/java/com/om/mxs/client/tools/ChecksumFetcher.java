/*
 * Prints MD5 and/or Adler32 checksums for vault objects by reading the attributes __mxs__calc_md5
 * and __mxs__calc_adler32. It writes one line per object ID in the form
 * oid;MD5:hex;Adler32:number, with ERR_ entries in place of any value that failed. doParseArgs
 * builds the Config held in _cfg, doValidateConfig enforces exactly one ID source and defaults to
 * MD5, and doExecute streams IDs from the file or the list into processObject. _cfg stays null
 * until doParseArgs runs, so the other two depend on it being called first.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.japi.MxsObject;
import com.om.mxs.client.japi.ObjectTypedAttributeView;
import com.om.mxs.client.utils.StringUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Scanner;

public class ChecksumFetcher extends SingleVaultToolBaseClass
{
    private Config _cfg;

    public static void main(String[] args)
    {
        ChecksumFetcher fetcher = new ChecksumFetcher(args);
        fetcher.execute();
    }

    public ChecksumFetcher(String[] args)
    {
        super(args);
    }

    @Override
    void doExecute() throws Exception
    {
        // One 1024-byte buffer and one builder are reused for every object. processObject resets
        // the builder for each object and clears the buffer before each MD5 read.
        ByteBuffer tempBB = ByteBuffer.wrap(new byte[1024]);
        StringBuilder tempSB = new StringBuilder(1024);
        if(_cfg.infile != null)
        {
            try(Scanner scanner = new Scanner(new File(_cfg.infile)))
            {
                while(scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    processObject(line, tempBB, tempSB);                    
                }
            }
        }
        else if(_cfg.oids != null)
        {
            for(String oid : _cfg.oids)
            {
                processObject(oid, tempBB, tempSB);
            }
        }
    }
    
    private void processObject(String oid, ByteBuffer tempBuffer, StringBuilder tempSB)
    {
        oid = oid.trim();
        if(oid.isEmpty())
        {
            return;
        }
        tempSB.setLength(0);
        // The lookup sits outside the try blocks, so an exception from getObject leaves
        // processObject and ends the whole run instead of being written as an ERR_ entry.
        MxsObject object = vault().getObject(oid);
        ObjectTypedAttributeView view = object.getAttributeView();
        if(_cfg.md5)
        {
            tempSB.append(oid);
            try
            {
                tempBuffer.clear();
                int numRead = view.read("__mxs__calc_md5", tempBuffer);
                // An MD5 digest is 16 bytes, and only then is it hex-encoded from the start of the
                // backing array. The array lines up with the data because the buffer was wrapped
                // at offset 0 and cleared before the read.
                if(numRead == 16)
                {
                    byte[] md5buf = tempBuffer.array();
                    tempSB.append(";MD5:").append(StringUtils.getHexString(md5buf, 0, numRead));
                }
                else
                {
                    tempSB.append(";ERR_MD5 Unexpected number of bytes read: ").append(numRead);
                }
            }
            catch(Exception e)
            {
                tempSB.append(";ERR_MD5:").append(e.getMessage());
            }
        }
        if(_cfg.adler32)
        {
            // When MD5 was skipped the builder is still empty, so the object ID is added here;
            // otherwise the ID already starts the line.
            if(tempSB.length() == 0)
                tempSB.append(oid);
            try
            {
                long val = view.readLong("__mxs__calc_adler32");
                tempSB.append(";Adler32:").append(val);
            }
            catch(Exception e)
            {
                tempSB.append(";ERR_Adler32:").append(e.getMessage());
            }
        }
        ToolsUtils.out(tempSB.toString());
    }

    @Override
    void usage()
    {
        ToolsUtils.out("This utility requests and prints MD5 and/or Adler32 checksums of the requested objects.");
        ToolsUtils.out("Request is made by standard JAPI using __mxs__calc_md5 and __mxs__calc_adler32");
        ToolsUtils.out("Request may result in failure with error 302 (server busy) if checksum is not yet available for an object.");
        ToolsUtils.out("");
        ToolsUtils.out("Usage:");
        printConnectionOptions();
        ToolsUtils.out(" options:");
        ToolsUtils.out("    --oids=oid1,oid2,...,oidN");
        ToolsUtils.out(" or");
        ToolsUtils.out("    --infile=/path/to/input/file");
        ToolsUtils.out("");
        ToolsUtils.out("    [--md5] [--adler32]");
        
        printHelpVersionOptions();
        ToolsUtils.out("");
        ToolsUtils.out("Description:");
        printHelpVersionDescription();
        printConnectionDescription();
        ToolsUtils.out("--oids              - list of comma separated object IDs for which checksum should be retrieved");
        ToolsUtils.out("--infile            - file from which object IDs should be read (one object ID per line). This is alternative to using --oids.");
        ToolsUtils.out("--adler32           - report Adler32 checksum for the object(s).");
        ToolsUtils.out("--md5               - report MD5 checksum for the object(s). This is default if neither --md5 nor --alder32 is specified.");
        ToolsUtils.out("");
        ToolsUtils.out("Example output:");
        ToolsUtils.out("e514be1b-ea35-11eb-8397-d37ebaa6eab0-0;MD5:39bcb6992e461b269b95b3bda303addf;Adler32:3796828161");
        ToolsUtils.out("6212ba4e-ea36-11eb-a533-db16692c79cd-0;ERR_MD5:Server too busy to answer (error 302);Adler32:3796828161");
        ToolsUtils.out("");
    }

    @Override
    void doParseArgs(String[] args)
    {
        Config cfg = new Config();
        for(int i = 0; i < args.length; i++)
        {
            // Options may appear in any order, and a repeated --oids or --infile replaces the
            // earlier value.
            if(args[i].equals("--md5"))
            {
                cfg.md5 = true;
            }
            else if(args[i].equals("--adler32"))
            {
                cfg.adler32 = true;
            }
            else if(args[i].startsWith("--oids="))
            {
                String v = ArgumentParser.parseValue(args[i]);
                // An empty list such as --oids= gives an empty array, not null, which passes
                // validation and then processes no objects.
                cfg.oids = ArgumentParser.parseCommaValuesTrimmed(v);
            }
            else if(args[i].startsWith("--infile="))
            {
                cfg.infile = ArgumentParser.parseValue(args[i]);
            }
            else if(!isBasicArgument(args[i]))
            {
                // Arguments accepted by isBasicArgument are passed over here; any other unknown
                // option ends the program with an error.
                exitWithError("Unrecognized option: '" + args[i] + "'");
            }
        }
        _cfg = cfg;
    }

    @Override
    void doValidateConfig()
    {
        Config cfg = _cfg;
        if(cfg.oids == null && cfg.infile == null)
            exitWithError("Please specify either --oids or --infile option");
        if(cfg.oids != null && cfg.infile != null)
        {
            exitWithError("Options --oids and --infile are mutually exclusive");
        }
        if(_cfg.infile != null)
        {
            File infile = new File(_cfg.infile);
            // A missing or non-regular input file is reported by throwing
            // IllegalArgumentException, not through exitWithError.
            if(!infile.exists())
                throw new IllegalArgumentException("Input file does not exist: " + infile);
            if(!infile.isFile())
                throw new IllegalArgumentException("Input file path does not point to a file: " + infile);
        }
        // When neither flag is given, MD5 becomes the default, matching the usage text.
        if(!cfg.md5 && !cfg.adler32)
            cfg.md5 = true;
    }



    private static class Config
    {
        String infile;
        String[] oids;
        boolean adler32;
        boolean md5;
    }

}
