/*
 * Hands a map of values to page JavaScript, which calls getValue through the object WebActivity
 * adds as "Android".
 */
package com.ralderel.cafedroid.web;

import android.webkit.JavascriptInterface;

import java.util.Map;

/**
 * The values a page reads through the "Android" object.
 */
public class JsBridge
{
    private final Map<String, Object> values;

    private volatile String url;

    boolean ready;

    public JsBridge(Map<String, Object> values)
    {
        this.values = values;
    }

    @JavascriptInterface
    public String getValue(String field)
    {
        // Returns toString() of the mapped value, or null when the field is absent or mapped to
        // null.
        final Object value = values.get(field);
        return (value != null) ? value.toString() : null;
    }

    void setUrl(String url)
    {
        this.url = url;
    }

}
