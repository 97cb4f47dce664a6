package com.om.mxs.client.utils;

import java.util.Arrays;

public class ArrayUtils
{
    private ArrayUtils()
    {
    }

    /** Overwrites the array (a secret) with zeros; null is ignored. */
    public static void clear(byte[] array)
    {
        if (array != null)
        {
            Arrays.fill(array, (byte) 0);
        }
    }
}
