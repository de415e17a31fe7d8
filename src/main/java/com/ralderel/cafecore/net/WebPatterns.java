package com.ralderel.cafecore.net;

import java.util.regex.Pattern;

/**
 * Patterns of web addresses in running text.
 */
public class WebPatterns
{
    /**
     * A character that may close an address. Closing punctuation, brackets and quote marks are
     * excluded, so they stay outside the match.
     */
    private static final String PATH_END = "[^\\s<>\"'.,;:!?()\\[\\]{}\u00ab\u00bb\u201c\u201d]";
    private static final String PATH = "(?:/(?:[^\\s<>\"]*" + PATH_END + ")?)?";

    /**
     * An address with a scheme ("https://...", "ftp://...") or starting with "www.".
     */
    public static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)\\b(?:[a-z][a-z0-9+.-]*://|www\\.)[^\\s<>\"/]*" + PATH_END.replace("[^", "[^/") + PATH);

    /**
     * An address with or without a scheme: "https://example.com/a", "www.example.com",
     * "example.com/page"; an IPv4 host only with a scheme: "http://127.0.0.1:8080/a".
     */
    public static final Pattern TEXT_PATTERN = Pattern.compile(
            "(?i)\\b(?:(?:https?|ftp)://[0-9]{1,3}(?:\\.[0-9]{1,3}){3}|(?:(?:https?|ftp)://)?(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,})(?::[0-9]{1,5})?" + PATH);
}
