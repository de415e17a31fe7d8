/*
 * Gets articles out of pages by applying two fixed selector rules, keyed elblogsalmon1 and
 * vitonica, through SiteExtractor. extract passes every call straight on and checks no generator
 * tag, so these rules are tried on any document.
 */
package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;

import com.ralderel.cafeweb.select.SelectorChain;

public class LightPressExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(LightPressExtractor.class.getName());
    /**
     * Each rule's first chain ends at div.entry or p blocks and its second at an h3 or h1. The two
     * vitonica chains start from different roots: div.content-dinamic and div.content-fixed.
     */
    private static final SelectorRule SITES[] =
    {
        new SelectorRule("elblogsalmon1", new SelectorChain(HTML_CONTEXT).
            then("div.content-dinamic", true).then("div#container", true).then("div.article", true).then("div.entry", true),
            new SelectorChain(HTML_CONTEXT).then("div.content-dinamic", true).then("div#container", true).then("div.post", true).then("h3", true),
            null, "cats", "tags"),
        new SelectorRule("vitonica", new SelectorChain(HTML_CONTEXT).
            then("div.content-dinamic").then("div.container", true).then("div.article", true).then("div.article-summary", true).then("p", true),
            new SelectorChain(HTML_CONTEXT).then("div.content-fixed").then("div.container", true).then("div.article", true).then("h1.article-header", true),
            null, "cats", "tags")
    };
    public LightPressExtractor(ExtractOptions options, boolean useHtmlFallback) {
        // A shallow array copy, so the superclass gets its own array while the rule objects stay
        // shared.
        super(options, "lightpress2", useHtmlFallback, SITES.clone());
    }
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) 
    {
        return super.extract(doc, previous, source);
    }
}
