package com.om.mxs.client.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers for parsing command line option values; the private constructor keeps
 * it from being instantiated.
 */
class ArgumentParser
{
    private ArgumentParser()
    {
    }

    /**
     * Parses given string as comma separated list of values and returns them as an array of strings. All returned strings are trimmed and empty
     * strings are skipped.
     *
     * @param s multi value string delimited by commas
     *
     * @return array of individual values from given string
     */
    static String[] parseCommaValuesTrimmed(String s)
    {
        List<String> list = new ArrayList<>();
        // A null string throws here. Empty pieces and trailing commas are skipped below, so " a,
        // ,b," gives {"a", "b"} and an empty string gives an empty array, not null.
        String[] vals = s.split(",");
        for(String v : vals)
        {
            String trimmed = v.trim();
            if(!trimmed.isEmpty())
                list.add(trimmed);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Extracts and returns value from string in key=value format
     *
     * @param arg the argument from which value should be extracted
     *
     * @return the value part of given key/value pair
     */
    static String parseValue(String arg)
    {
        // Splits at the first '=' only, so "--oids=a=b" yields "a=b" and "--oids=" yields an empty
        // string.
        int index = arg.indexOf('=');
        if(index < 0)
            throw new IllegalArgumentException("Argument '" + arg + "' not in key=value format");
        return arg.substring(index + 1);
    }

    /**
     * Parses given string in key=value format and returns number of bytes represented by its value part. If supplied string does not contain
     * equal sign, IllegalArgumentException is thrown.
     *
     * @param s argument to parse
     */
    static long parseNumberOfBytes(String s)
    {
        int equalCharAt = s.indexOf('=');
        if(equalCharAt < 0)
            throw new IllegalArgumentException("Given argument does not have key=value format: " + s);
        String val = s.substring(equalCharAt + 1);
        return parseToBytes(val);
    }

    /**
     * Parses given value string and returns number of bytes it represents. Possible values for parameter include: 123 - number interpreted as is,
     * i.e. given value represents bytes count
     * <p>
     * 1k or 1K or 1KB - number of kilobytes (multiplied by 1024)
     * <p>
     * 1m or 1M or 1MB - number of megabytes (multiplied by 1024 * 1024)
     * <p>
     * 1g or 1G or 1GB - number of gigabytes (multiplied by 1024 * 1024 * 1024)
     *
     * @param val the string to be parsed
     *
     * @return number representing provided string value specifying bytes number
     */
    static long parseToBytes(String val)
    {
        // Null or empty input counts as zero bytes rather than an error, but a blank string of
        // spaces still fails the number parse.
        if(val == null || val.isEmpty())
            return 0;
        String norm = val.trim().toLowerCase();
        int factor = 1;
        String num = norm;
        // Only a trailing suffix is stripped, and only after the whole value is trimmed. For
        // example, "1 k" leaves "1 " and fails, and a lone "k" leaves "" and fails.
        if(norm.endsWith("k") || norm.endsWith("m") || norm.endsWith("g"))
            num = norm.substring(0, norm.length() - 1);
        else if(norm.endsWith("kb") || norm.endsWith("mb") || norm.endsWith("gb"))
            num = norm.substring(0, norm.length() - 2);
        // The factor comes from any k, m or g in the string. For example, "2M" gives num "2" and
        // factor 1048576, so the result is 2097152.
        if(norm.contains("k"))
            factor = 1024;
        else if(norm.contains("m"))
            factor = 1024 * 1024;
        else if(norm.contains("g"))
            factor = 1024 * 1024 * 1024;
        try
        {
            long parsed = Long.parseLong(num);
            // The factor is at most 1073741824, which still fits in an int. The product is
            // computed in long.
            return parsed * factor;
        }
        catch(NumberFormatException e)
        {
            throw new IllegalArgumentException("Invalid argument (not a number): " + val);
        }
    }

}
