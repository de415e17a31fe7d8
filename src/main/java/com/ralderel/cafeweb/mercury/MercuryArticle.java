package com.ralderel.cafeweb.mercury;

import com.google.gson.annotations.SerializedName;

/**
 * The article that the parser service returns as JSON for a page: its address, title, excerpt,
 * content (HTML) and publication date (ISO 8601).
 */
public class MercuryArticle {
    public String url;
    public String title;
    public String excerpt;
    public String content;
    @SerializedName("date_published")
    public String datePublished;

    public String getContent() {
        return content;
    }
}
