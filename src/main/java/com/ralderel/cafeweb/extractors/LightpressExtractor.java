/*
 * Takes the body text from the first div.article-summary under a div.article, leaving out its
 * metadata children, and merges that text into the given previous article or into an empty one.
 */
package com.ralderel.cafeweb.extractors;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LightpressExtractor extends SiteExtractor {

    /**
     * Passes null where GenericExtractor passes its rule table, because extract below walks the
     * page itself.
     */
    public LightpressExtractor(ExtractOptions options, boolean useHtmlFallback) {
        super(options, "lightpress", useHtmlFallback, null);
    }
    
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) {
        // Title and excerpt are taken only from previous, so when it is null they stay null.
        ParsedArticle result
                = ((previous != null)
                        ? previous
                        : new ParsedArticle(
                                null, null, null, null, null, null, null, null,
                                siteName, null));
        
        Element content = doc.body();
        // Any missing level (body, article or summary) ends extraction with null instead of a
        // partial result.
        if (null == content) return null;

        Elements articles = content.select("div.article");
        if (articles.isEmpty()) return null;
        
        Elements summaries = articles.select("div.article-summary");
        if (summaries.isEmpty()) return null;
        
        Element summary = summaries.first();
        
        StringBuilder sb = new StringBuilder();
        for (Element child : summary.children()) {
            // className() is the whole class attribute, so a child whose class is
            // "article-metadata" plus another class is kept.
            if (!child.className().equalsIgnoreCase("article-metadata")) {
                sb.append(textExtractor.toText(child));
            }
        }
        
        // Only the body text is new; title and excerpt are the ones carried over from result.
        return new ParsedArticle(result,
                normalize(result.title),
                normalize(result.excerpt),
                normalize(sb.toString()),
                null, 
                null,
                siteName,
                LightpressExtractor.class.getSimpleName());
    }
    
}
