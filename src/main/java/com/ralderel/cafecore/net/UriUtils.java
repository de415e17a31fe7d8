/*
 * Classifies URI-like strings by their leading scheme.
 */
package com.ralderel.cafecore.net;

import java.util.regex.Pattern;

/**
 * Helpers for the strings that arrive where a URI is expected.
 */
public class UriUtils
{
    /**
     * Any letter-led run followed by ':' counts as a scheme, so text such as "note: hi" is not
     * inline.
     */
    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*):");

    /**
     * Whether the string carries its content itself rather than naming a resource: it has no
     * scheme (plain text), or, when dataAllowed, it is a "data:" URI.
     */
    public static boolean isInline(String uri, boolean dataAllowed)
    {
        if (uri == null) return false;
        java.util.regex.Matcher m = SCHEME.matcher(uri);
        // No scheme means the string is the content itself.
        if (!m.find()) return true;
        return dataAllowed && m.group(1).equalsIgnoreCase("data");
    }
}
