/*
 * Static string helpers: null-tolerant comparisons and fallbacks, integer parsing with or without
 * defaults, Unicode-aware trimming and truncation, capitalization, NFC/NFKC normalization, and
 * decoding of HTML character references. The methods are independent, except that the fallbacks go
 * through firstNonNull, trimLines through trim, truncateLines through truncate, and unescape
 * through ENTITY and namedEntity.
 */
package com.ralderel.cafecore.util2;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for strings: parsing, null fallbacks, trimming, truncation and normalization.
 */
public class IntParser
{
    /**
     * A single character, so it costs only one char of a truncation budget.
     */
    public static final String ELLIPSIS = "\u2026";

    /**
     * Group 1 holds the text between '&' and ';', which is a hex reference, a decimal reference or
     * a name.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");

    public static boolean isEmpty(CharSequence s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Identity, not equality: true only when both are the very same object (or both null).
     */
    public static boolean isSame(Object a, Object b)
    {
        return a == b;
    }

    /**
     * Arguments are checked left to right, so later ones act as ordered fallbacks; null is
     * returned only when all are null.
     */
    @SafeVarargs
    public static <T> T firstNonNull(T first, T second, T... more)
    {
        if (first != null) return first;
        if (second != null) return second;
        for (T t : more)
        {
            if (t != null) return t;
        }
        return null;
    }

    @SafeVarargs
    public static <T> T valueOrDefault(T value, T dflt, T... more)
    {
        return firstNonNull(value, dflt, more);
    }

    public static <T> T valueOr(T value, T dflt)
    {
        return value != null ? value : dflt;
    }

    /**
     * The first non-null argument as a String, or null when all are null.
     */
    public static String coalesce(CharSequence first, CharSequence second, CharSequence... more)
    {
        CharSequence cs = firstNonNull(first, second, more);
        return cs != null ? cs.toString() : null;
    }

    public static String firstNonEmpty(String first, String second)
    {
        // Empty means null or length 0; a blank string such as " " is still returned as first.
        return isEmpty(first) ? second : first;
    }

    public static String toStringOrNull(Object o)
    {
        return o != null ? o.toString() : null;
    }

    public static String asString(Object o, String dflt)
    {
        return o != null ? String.valueOf(o) : dflt;
    }

    /**
     * Parses a decimal long, ignoring surrounding white space.
     */
    public static long parse(String s)
    {
        // Throws NumberFormatException for non-numeric text and NullPointerException for null,
        // unlike parseInt(String, int).
        return Long.parseLong(s.trim());
    }

    public static int toInt(String s)
    {
        return Integer.parseInt(s.trim());
    }

    public static int parseInt(String s, int dflt)
    {
        try
        {
            // Null, malformed or out-of-int-range text gives dflt; for example " 42 " gives 42,
            // while "4.2" gives dflt.
            return s != null ? Integer.parseInt(s.trim()) : dflt;
        }
        catch (NumberFormatException ex)
        {
            return dflt;
        }
    }

    public static boolean isInteger(String s)
    {
        if (s == null) return false;
        try
        {
            // Accepts exactly what parseInt(s, dflt) accepts, so a true result means that call
            // returns the parsed value.
            Integer.parseInt(s.trim());
            return true;
        }
        catch (NumberFormatException ex)
        {
            return false;
        }
    }

    private static boolean isBlank(char c)
    {
        // Covers Java whitespace, Unicode space separators such as U+00A0, the word joiner and the
        // byte order mark; String.trim only drops chars up to U+0020.
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u2060' || c == '\uFEFF';
    }

    /**
     * Like String.trim, but also removes Unicode spaces such as the no-break space.
     */
    public static String trim(String s)
    {
        if (s == null) return null;
        // Both ends scan inward, so an all-blank string gives "".
        int start = 0, end = s.length();
        while (start < end && isBlank(s.charAt(start))) start++;
        while (end > start && isBlank(s.charAt(end - 1))) end--;
        return s.substring(start, end);
    }

    /**
     * Trims every line; line breaks are kept.
     */
    public static String trimLines(String s)
    {
        if (s == null) return null;
        // The -1 limit keeps trailing empty strings, so a final newline survives and the line
        // count is unchanged.
        String[] lines = s.split("\n", -1);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < lines.length; i++)
        {
            if (i > 0) sb.append('\n');
            sb.append(trim(lines[i]));
        }
        return sb.toString();
    }

    /**
     * Cuts s to at most max chars, the ellipsis included; a surrogate pair is never split.
     */
    public static String truncate(String s, int max, String ellipsis)
    {
        if (s == null || s.length() <= max) return s;
        // Chars of s that fit beside the ellipsis: with 10 chars, max 5 and "…", the result is 4
        // chars plus "…".
        int cut = Math.max(0, max - ellipsis.length());
        // Steps back one char when the cut would separate a high surrogate from its low half.
        if (cut > 0 && Character.isHighSurrogate(s.charAt(cut - 1))) cut--;
        return s.substring(0, cut) + ellipsis;
    }

    /**
     * Keeps at most maxLines lines and maxChars chars; the ellipsis marks any cut.
     */
    public static String truncateLines(String s, int maxChars, String ellipsis, int maxLines)
    {
        if (s == null) return null;
        int pos = -1;
        // Finds the index of the maxLines-th newline, or -1 when the text has fewer newlines.
        for (int i = 0; i < maxLines; i++)
        {
            pos = s.indexOf('\n', pos + 1);
            if (pos < 0) break;
        }
        // The text is cut only when more follows that newline. For example, maxLines 2 on
        // "a\nb\nc" gives pos 3 and keeps "a\nb". A single trailing newline falls through and is
        // kept.
        if (pos >= 0 && pos < s.length() - 1)
        {
            // The kept lines are truncated with an empty ellipsis and its length reserved, so
            // exactly one ellipsis ends the result.
            return truncate(s.substring(0, pos), maxChars - ellipsis.length(), "") + ellipsis;
        }
        return truncate(s, maxChars, ellipsis);
    }

    public static String capitalize(String s)
    {
        if (isEmpty(s)) return s;
        // Works on code points, so a supplementary first character is title-cased whole; title
        // case differs from upper case for digraphs such as 'ǆ'.
        int first = s.codePointAt(0);
        return new StringBuilder(s.length()).appendCodePoint(Character.toTitleCase(first))
                .append(s, Character.charCount(first), s.length()).toString();
    }

    /**
     * Unicode canonical composition (NFC), so that equal texts compare equal.
     */
    public static String normalize(String s)
    {
        return s != null ? Normalizer.normalize(s, Normalizer.Form.NFC) : null;
    }

    /**
     * With compatibility set, ligatures, full-width forms and the like are folded too (NFKC).
     */
    public static String normalize(String s, boolean compatibility)
    {
        if (s == null) return null;
        return Normalizer.normalize(s, compatibility ? Normalizer.Form.NFKC : Normalizer.Form.NFC);
    }

    /**
     * Canonical composition, then lower case by the rules of the given locale.
     */
    public static String normalize(String s, Locale locale)
    {
        return s != null ? normalize(s).toLowerCase(locale) : null;
    }

    /**
     * Decodes numeric character references and the basic named HTML entities; others stay.
     */
    public static String unescape(String s)
    {
        if (s == null || s.indexOf('&') < 0) return s;
        Matcher m = ENTITY.matcher(s);
        // appendReplacement appends to a StringBuffer.
        StringBuffer sb = new StringBuffer(s.length());
        while (m.find())
        {
            String name = m.group(1);
            String r;
            try
            {
                if (name.startsWith("#x") || name.startsWith("#X"))
                    r = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                else if (name.startsWith("#"))
                    r = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                else
                    r = namedEntity(name, m.group());
            }
            catch (IllegalArgumentException ex)
            {
                // An out-of-range code point makes Character.toChars throw
                // IllegalArgumentException, and an overlong number makes parseInt throw its
                // subclass NumberFormatException. In either case the reference stays as written,
                // e.g. "&#x110000;".
                r = m.group();
            }
            // quoteReplacement stops a decoded '$' or '\' from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String namedEntity(String name, String whole)
    {
        switch (name)
        {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            case "nbsp": return "\u00A0";
            // Unknown names return the whole match, so "&copy;" passes through unchanged.
            default: return whole;
        }
    }
}
