/*
 * Decodes MatrixStore typed attribute values given as comma-separated signed byte lists and prints
 * each decoded Java object with its runtime class. The input is either one list from the command
 * line or one list per line of a text file. main picks the source from a single key=value
 * argument, tobytes turns each text list into a byte array, and convertAny hands that array to
 * TypedAttribute.readTypedData. Nothing is kept between lines, so each line is decoded on its own.
 */
package com.om.mxs.client.tools;

import com.om.mxs.client.TypedAttribute;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;

/**
 * This simple program will read the value that is stored in a Riak attribute and presented in array of bytes form. The array starts with the
 * type information and this program will attempt to convert this back into one of the primitive types known by MatrixStore.
 */
public class AttributeValueDecoder
{

    private static final String KEY_VALUE = "value";
    private static final String KEY_FILE = "file";

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception
    {
        if(args.length == 0)
        {
            printUsage();
            return;
        }
        // Only the first argument is read. The key is matched case-insensitively against the
        // lower-case constants, and the value is the text between the first and second '=' signs,
        // so anything after a second '=' is dropped.
        String[] arg = args[0].split("=");
        if(arg.length < 2)
        {
            printUsage();
            return;
        }
        String key = arg[0];
        String val = arg[1];
        switch(key.toLowerCase())
        {
            case KEY_FILE:
            {
                File f = new File(val);
                if(!f.exists())
                {
                    System.err.println("Error: Could not find file: " + f.getAbsolutePath());
                    return;
                }
                convertFileValues(f);
                break;
            }
            case KEY_VALUE:
                convertAny(tobytes(val)); // need to strip brackets and trim white space
                break;
            default:
                System.out.println("Error: Unrecognised key '" + arg[0] + "'");
                break;
        }
    }

    private static void convertFileValues(File f) throws Exception
    {
        try(BufferedReader in = new BufferedReader(new FileReader(f)))
        {
            String line;
            while((line = in.readLine()) != null)
            {
                // Blank lines are skipped because splitting an empty string gives a single empty
                // token, which Byte.parseByte would reject with a NumberFormatException.
                if(line.trim().isEmpty())
                {
                    continue;
                }
                byte[] b = tobytes(line);
                convertAny(b);
            }
        }
    }

    private static byte[] tobytes(String arg)
    {
        arg = arg.trim();
        if(arg.startsWith("["))
        {
            arg = arg.substring(1, arg.length());
        }
        if(arg.endsWith("]"))
        {
            arg = arg.substring(0, arg.length() - 1);
        }
        // Commas and any whitespace around them act as separators, so "[7, 0, 0, 0, 5]" becomes
        // the five bytes 7,0,0,0,5. Each token must lie in the signed byte range -128 to 127, or
        // parseByte throws.
        String[] chars = arg.split("\\s*,\\s*");
        byte[] bytes = new byte[chars.length];
        for(int i = 0; i < bytes.length; i++)
        {
            bytes[i] = Byte.parseByte(chars[i].trim());
        }
        return bytes;
    }

    private static void convertAny(byte[] b)
    {
        // The buffer wraps the whole array from position 0, so the first bytes read are the
        // leading type information.
        Object o = TypedAttribute.readTypedData(ByteBuffer.wrap(b));
        System.out.println("Conversion [" + o.getClass() + "] '" + o + "'");
    }

    private static void printUsage()
    {
        System.out.println("AttributeValueDecoder [" + KEY_VALUE + "=bytes] [" + KEY_FILE + "=fullPathToFile]");
        System.out.println("\t" + KEY_VALUE + "=bytes         supply an array of bytes to be converted. Array must start with the encoding information - this is included in an Attribute. It is also what is returned from riak-inspector");
        System.out.println("\t" + KEY_FILE + "=fullPathToFile     supply a file containing a list of byte arrays. Each byte array must be on it's own line");
        System.out.println("");
        System.out.println("Examples;");
        System.out.println("    AttributeValueDecoder " + KEY_VALUE + "=7,0,0,0,5,104,101,108,108,111");
        System.out.println("    AttributeValueDecoder " + KEY_VALUE + "=\"7, 0, 0, 0, 5, 104, 101, 108, 108, 111\"");
        System.out.println("    AttributeValueDecoder " + KEY_FILE + "=/home/matrixstore/values.txt");
    }

}
