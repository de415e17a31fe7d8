package com.ralderel.cafecore.text.filters;

import java.util.regex.Matcher;

/**
 * Reads a web address as its host name: "https://www.example.com/a/b?c=1" becomes "example.com".
 * The path, query and port are dropped; punctuation after the address stays.
 */
public class UrlFilter extends RegexFilter
{
    static final LanguageMatcher[] urlMatchers = new LanguageMatcher[]
    {
        new HostMatcher()
    };

    public UrlFilter()
    {
        super(null, urlMatchers);
    }

    static class HostMatcher extends LanguageMatcher
    {
        HostMatcher()
        {
            super(null, null,
                "(?i)\\b(?:(?:https?|ftp)://|(?=www\\.))(?:www\\.)?([a-z0-9-]+(?:\\.[a-z0-9-]+)+)(?::[0-9]+)?"
                    + "(?:[/?#](?:\\S*[^\\s.,;:!?)\\]}'\"])?)?", null);
        }

        @Override
        protected String getReplacement(Matcher m)
        {
            return m.group(1);
        }
    }
}
