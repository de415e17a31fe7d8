/*
 * Collects ${key} placeholder names with a regex and substitutes map values by literal string
 * replacement; resolve touches only the keys it is given, such as the array getKeys returns.
 */
package com.ralderel.cafecore.util2.mp3;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placeholders "${key}" in a text, resolved from a map of values. Keys holding ':' (such as
 * "${android:versionName}") are left for other resolvers.
 */
public class PlaceholderResolver
{
    /**
     * [^}:]+ rejects empty keys and keys containing ':' or '}', so "${a:b}" and "${}" never match.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}:]+)\\}");

    /**
     * @return the distinct keys in the order they first appear
     */
    public static String[] getKeys(String text)
    {
        ArrayList<String> keys = new ArrayList<>();
        Matcher m = PLACEHOLDER.matcher(text);
        while (m.find())
        {
            // A list with contains keeps first-appearance order; each check is linear in the keys
            // found so far.
            if (!keys.contains(m.group(1))) keys.add(m.group(1));
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Replaces every placeholder of the given keys by its value (a missing value by "").
     */
    public static String resolve(String template, String[] keys, Map<String, ?> values)
    {
        String text = template;
        for (String key : keys)
        {
            Object value = values.get(key);
            // String.replace swaps every literal occurrence without regex escaping; keys are
            // replaced in array order over the text built so far.
            text = text.replace("${" + key + "}", value != null ? String.valueOf(value) : "");
        }
        return text;
    }
}
