/*
 * Guard methods that check a value and throw when the check fails. The assertArgument methods
 * throw IllegalArgumentException for bad inputs, and the assertState methods throw
 * IllegalStateException for bad object state. Each either returns normally or throws with the
 * caller's message, and some append the offending parameter to it.
 */
package com.om.mxs.client.utils;

import java.util.UUID;

public class Assertions
{
    private Assertions()
    {
    }

    /**
     * String.matches must match the whole string, so the regex "\\d+" rejects "123" but lets
     * "a123" through.
     */
    public static void assertArgumentDoesNotMatchRegex(String arg, String regex, String errorMsg)
    {
        if (arg.matches(regex))
        {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Rejects any char below 32, the control range, so a tab or newline fails while a space and
     * every higher char pass.
     */
    public static void assertArgumentWithoutIllegalCharacters(String arg, String errorMsg)
    {
        char[] nameChars = arg.toCharArray();
        for (char c : nameChars)
        {
            if (c < 32)
            {
                throw new IllegalArgumentException(errorMsg);
            }
        }
    }

    public static void assertArgumentNotEmpty(String arg, String msg)
    {
        if (arg == null || arg.isEmpty())
        {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Trimming first also rejects whitespace-only strings such as "  ".
     */
    public static void assertArgumentTrimmedNotEmpty(String arg, String msg)
    {
        if (arg == null || arg.trim().isEmpty())
        {
            throw new IllegalArgumentException(msg);
        }
    }

    public static void assertArgumentNotEmpty(char[] arg, String msg)
    {
        if (arg == null || arg.length == 0)
        {
            throw new IllegalArgumentException(msg);
        }
    }
    
    public static void assertArgumentValidUUID(String arg)
    {
    	assertArgumentValidUUID(arg, "The id is not a valid UUID.");
    }

    /**
     * Checks for emptiness first with the plain message, then parses with
     * java.util.UUID.fromString and, on any failure, appends the argument to the message.
     */
    public static void assertArgumentValidUUID(String arg, String msg)
    {
    	assertArgumentNotEmpty(arg, msg);
    	try
    	{
    		UUID.fromString(arg);
    	}
    	catch(Exception e)
    	{
    		throw new IllegalArgumentException(msg + ". Argument: " + arg);
    	}
    }

    public static void assertArgumentNotNull(Object arg, String msg)
    {
        if (arg == null)
        {
            throw new IllegalArgumentException(msg);
        }
    }
    
    public static void assertArgumentNotNull(Object arg, String msg, Object param)
    {
        if (arg == null)
        {
            throw new IllegalArgumentException(msg + ". Parameter: " + param);
        }
    }
    
    /**
     * Length is the String's char count; a string exactly aMaximum long passes.
     */
    public static void assertArgumentMaxLength(String val, int aMaximum, String aMessage)
    {
        if (val.length() > aMaximum)
        {
            throw new IllegalArgumentException(aMessage);
        }
    }
    /**
     * The length is measured after trimming, so "  ab  " counts as 2 against the limit.
     */
    public static void assertArgumentTrimmedMaxLength(String val, int aMaximum, String aMessage)
    {
        if (val.trim().length() > aMaximum)
        {
            throw new IllegalArgumentException(aMessage);
        }
    }

    /**
     * Two nulls also fail, so passing requires both values to be present and equal.
     */
    public static void assertArgumentTheSameValue(String val1, String val2, String errorMsg)
    {
        if (val1 == null || val2 == null || !val1.equals(val2)) {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    public static void assertArgumentNotEmpty(Object[] arg, String errorMsg)
    {
        if (arg == null || arg.length == 0)
        {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * A null array passes, and null elements are skipped, so passing null as unwanted never
     * throws.
     */
    public static void assertArgumentArrayDoesNotHave(Object[] arg, Object unwanted, String errorMsg)
    {
        if (arg == null)
        {
            return;
        }

        for (Object o : arg)
        {
            if (o != null && o.equals(unwanted))
            {
                throw new IllegalArgumentException(errorMsg);
            }
        }
    }

    /**
     * An empty array fails here too, so passing requires at least one element and no nulls.
     */
    public static void assertArgumentArrayHasNoNulls(Object[] arg, String errorMsg)
    {
        if (arg == null || arg.length == 0)
        {
            throw new IllegalArgumentException(errorMsg);
        }

        for (Object o : arg)
        {
            if (o == null)
            {
                throw new IllegalArgumentException(errorMsg);
            }
        }
    }

    //-- Asserts for State  -----------

    public static void assertStateArrayNotEmpty(Object[] o, String msg)
    {
        if (o == null || o.length == 0)
        {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * The bound is strict: a value equal to the limit throws, for example value 5 with limit 5.
     */
    public static void assertStateValueLowerThan(int value, int limit, String msg)
    {
        if (value >= limit) {
            throw new IllegalStateException(msg);
        }
    }
    
    public static void assertStateNotNull(Object o, String msg)
    {
        if (o == null) {
            throw new IllegalStateException(msg);
        }
    }
    
    public static void assertStateNotNull(Object o, String msg, Object param)
    {
        if (o == null) {
            throw new IllegalStateException(msg + ". Parameter: " + param);
        }
    }

    public static void assertStateNotEmpty(String arg, String msg)
    {
        if (arg == null || arg.isEmpty())
        {
            throw new IllegalStateException(msg);
        }
    }

    public static void assertStateTheSameValue(String val1, String val2, String errorMsg)
    {
        if (val1 == null || val2 == null || !val1.equals(val2)) {
            throw new IllegalStateException(errorMsg);
        }
    }
}
