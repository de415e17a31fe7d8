/*
 * Gets articles out of pages whose generator meta tag starts with MediaWiki, using one selector
 * rule keyed wikipedia. extract returns null for any other page and otherwise hands the document
 * on to SiteExtractor.extract, which works on the rule table the constructor cloned.
 */
package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;

import com.ralderel.cafeweb.select.SelectorChain;

public class WikipediaExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(WikipediaExtractor.class.getName());
    /**
     * Both chains start at div#content. The text chain goes down through div#bodyContent to
     * div#mw-content-text, and the title chain ends at h1#firstHeading. The trailing strings are
     * space-separated names, one written as #toc.
     */
    private static final SelectorRule SITES[] =
    {
        new SelectorRule("wikipedia", 
                new SelectorChain(HTML_CONTEXT).then("div#content").then("div#bodyContent", true).then("div#mw-content-text", true), 
                new SelectorChain(HTML_CONTEXT).then("div#content", true).then("h1#firstHeading", true),
                "printfooter catlinks", "#toc noprint reference mw-editsection",
                "")
    };
    public WikipediaExtractor(ExtractOptions options, boolean useHtmlFallback) {
        super(options, "mediawiki", useHtmlFallback, SITES.clone());
    }
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) 
    {
        // The check runs on every call, ahead of any selector work.
        if (doc.select("meta[name=generator][content^=MediaWiki]").isEmpty())
            return null;
        
        return super.extract(doc, previous, source);
    }
}
