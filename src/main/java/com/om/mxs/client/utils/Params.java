/*
 * Parses a separator-delimited list of key=value items into an ordered map, and looks values up by
 * key.
 */
package com.om.mxs.client.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Parameters sent by the server as a "key=value;key=value" string. */
public class Params
{
    private final Map<String, String> _values = new LinkedHashMap<String, String>();

    private Params()
    {
    }

    public static Params decode(String toParse, String separator)
    {
        Params params = new Params();
        // Null input yields empty params, whose get returns null for any key.
        if (toParse != null)
        {
            // The separator is quoted, so it matches literally even when it is a regex character
            // such as '.' or '|'.
            for (String item : toParse.split(Pattern.quote(separator)))
            {
                int eq = item.indexOf('=');
                // Items without '=' or with an empty key, such as '=x', are skipped. Only the
                // first '=' splits, so 'a = b=c' gives key 'a' and value 'b=c'. A repeated key
                // keeps its first position but takes the last value.
                if (eq > 0)
                {
                    params._values.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
                }
            }
        }
        return params;
    }

    public String get(String key)
    {
        return _values.get(key);
    }

    @Override
    public String toString()
    {
        return "Params" + _values;
    }
}
