package com.ralderel.cafedroid.web;

import java.util.Map;

public class JsBridge
{
    private Map<String, Object> values;

    private volatile String url;

    boolean ready;

    public String getValue(String field)
    {
        final Object value = values.get(field);
        return (value != null) ? value.toString() : null;
    }

    /**
     * Set by WebActivity to the loaded URL before the page starts loading.
     */
    void setUrl(String url)
    {
        this.url = url;
    }

}
