/*
 * Converts between UTF-8 bytes and String or char[] forms, passing null through as null in every
 * direction. The char array conversions go through a String.
 */
package com.om.mxs.client.utils;

import java.nio.charset.StandardCharsets;

public class UTF8Utils
{
    private UTF8Utils()
    {
    }
    
    public static char[] bytesToCharArray(byte[] b)
    {
        return b == null ? null:bytesToString(b).toCharArray();
    }
    public static String bytesToString(byte[] b)
    {
        return b == null ? null: new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(char[] cs)
    {
        return cs == null ? null: toBytes(new String(cs));
    }
    public static byte[] toBytes(String str)
    {
        return str == null ? null: str.getBytes(StandardCharsets.UTF_8);
    }
}
