/*
 * Static helpers that split web addresses with one regex and compare, shorten and key them.
 */
package com.ralderel.cafecore.net;

import com.ralderel.cafecore.util2.IntParser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for web addresses.
 */
public class UrlUtils
{
    /**
     * Groups: 1 scheme, 2 authority (host and port), 3 path, 4 query with its '?', 5 fragment with
     * its '#'.
     */
    private static final Pattern SPLIT = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*)://([^/?#]*)([^?#]*)(\\?[^#]*)?(#.*)?$");

    /**
     * @param requireScheme true to accept only http and https addresses, false to accept any
     *                      address with a host ("www.example.com")
     */
    public static boolean isUrl(String text, boolean requireScheme)
    {
        if (text == null) return false;
        String s = text.trim();
        if (requireScheme)
        {
            Matcher m = SPLIT.matcher(s);
            return m.matches() && (m.group(1).equalsIgnoreCase("http") || m.group(1).equalsIgnoreCase("https"))
                    && !m.group(2).isEmpty();
        }
        return WebPatterns.TEXT_PATTERN.matcher(s).matches();
    }

    public static String normalize(String url)
    {
        return normalize(url, true);
    }

    /**
     * A comparable form of the address: trimmed, scheme and host in lower case, default port,
     * fragment and trailing '/' removed, the query kept only if keepQuery.
     */
    public static String normalize(String url, boolean keepQuery)
    {
        if (url == null) return null;
        String s = url.trim();
        Matcher m = SPLIT.matcher(s);
        // Text that does not split is returned only trimmed.
        if (!m.matches()) return s;
        String scheme = m.group(1).toLowerCase(Locale.ROOT);
        String host = m.group(2).toLowerCase(Locale.ROOT);
        // The port is dropped only when it matches the scheme's default, so :8080 stays.
        if ((scheme.equals("http") && host.endsWith(":80")) || (scheme.equals("https") && host.endsWith(":443")))
        {
            host = host.substring(0, host.lastIndexOf(':'));
        }
        String path = m.group(3);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String query = keepQuery && m.group(4) != null && m.group(4).length() > 1 ? m.group(4) : "";
        return scheme + "://" + host + path + query;
    }

    /**
     * The last path segment ("c" of "http://a/b/c/"), the host when there is no path.
     */
    public static String lastPart(String url)
    {
        if (url == null) return null;
        String s = url;
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int cut = Math.max(s.lastIndexOf('/'), s.indexOf("://") >= 0 ? s.indexOf("://") + 2 : -1);
        return s.substring(cut + 1);
    }

    /**
     * The address as people write it: without scheme and "www.", normalized; cut with an
     * ellipsis when longer than maxLength (0 = no limit).
     */
    public static String shorten(String url, int maxLength)
    {
        if (url == null) return null;
        String s = normalize(url, true).replaceFirst("^(?i)(https?|ftp)://", "").replaceFirst("^(?i)www\\.", "");
        return maxLength > 0 ? IntParser.truncate(s, maxLength, IntParser.ELLIPSIS) : s;
    }

    /**
     * The key of the site an address belongs to: its host without "www." and port, plus the
     * first path segment when withSection ("example.com/blog").
     */
    public static String scriptFor(String url, boolean withSection)
    {
        if (url == null) return null;
        Matcher m = SPLIT.matcher(url.trim());
        if (!m.matches()) return null;
        String host = m.group(2).toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "").replaceFirst(":[0-9]*$", "");
        if (!withSection) return host;
        String[] segments = m.group(3).split("/");
        // Path "/blog/post" splits into "", "blog", "post", giving "example.com/blog"; "" or "/"
        // leave too few segments and give the host alone.
        return segments.length > 1 ? host + "/" + segments[1] : host;
    }
}
