/*
 * Formats values as text: joined lists, lowercase hex of byte ranges, elapsed milliseconds, and
 * byte counts scaled by 1024. UTF-8 conversions are handed to UTF8Utils.
 */
package com.om.mxs.client.utils;

import java.util.Arrays;
import java.util.Collection;

public class StringUtils
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils()
    {
    }

    public static String join(Collection<?> items)
    {
        return join(items.toArray(), ", ");
    }

    public static String join(Object[] items, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++)
        {
            // The separator goes only between items. An empty array gives an empty string, and
            // null items print as 'null'.
            if (i > 0) sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static String arrayToString(String[] array)
    {
        return Arrays.toString(array);
    }

    public static String bytesToString(byte[] utf8)
    {
        return UTF8Utils.bytesToString(utf8);
    }

    public static byte[] getBytesUtf8(String s)
    {
        return UTF8Utils.toBytes(s);
    }

    public static byte[] getBytesUtf8(char[] chars)
    {
        return UTF8Utils.toBytes(chars);
    }

    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    public static String getHexString(byte[] bytes)
    {
        return getHexString(bytes, 0, bytes.length);
    }

    public static String getHexString(byte[] bytes, int off, int len)
    {
        char[] res = new char[len * 2];
        for (int i = 0; i < len; i++)
        {
            // Masking with 0xff maps a negative byte to 0..255 (-1 becomes 255), so each byte
            // gives exactly two digits. For example, {0x0a, -1} gives '0aff'.
            int b = bytes[off + i] & 0xff;
            res[2 * i] = HEX[b >> 4];
            res[2 * i + 1] = HEX[b & 0xf];
        }
        return new String(res);
    }

    /** e.g. "1h 2m 3.456s" */
    public static String formatMs(long ms)
    {
        long h = ms / 3600000;
        // Minutes are taken within the hour, but hours are not wrapped, so 90000000 ms gives '25h
        // 0m 0.000s'.
        long m = ms / 60000 % 60;
        String s = String.format("%d.%03ds", ms / 1000 % 60, ms % 1000);
        // Minutes are shown whenever hours are, even when zero. For example, 3723456 ms gives '1h
        // 2m 3.456s', and 5000 ms gives '5.000s'.
        return (h > 0 ? h + "h " : "") + (h > 0 || m > 0 ? m + "m " : "") + s;
    }

    /** e.g. "1.50 MB", with 1024 as the unit step */
    public static String formatBytes1024(long bytes)
    {
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        double v = bytes;
        int u = 0;
        // Divides until the value is below 1024 or the last unit is reached. For example, 1572864
        // gives 1536, then 1.5, printed as '1.50 MB'. Under 1024 the exact count is printed, as in
        // '512 B'.
        while (v >= 1024 && u < units.length - 1)
        {
            v /= 1024;
            u++;
        }
        return u == 0 ? bytes + " B" : String.format("%.2f %s", v, units[u]);
    }
}
