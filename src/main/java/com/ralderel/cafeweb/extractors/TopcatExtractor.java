/*
 * Gets articles out of pages whose generator meta tag starts with Topcat, using one selector rule
 * keyed bbc.co.uk. extract returns null for any other page; otherwise SiteExtractor.extract works
 * on the cloned rule table.
 */
package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;

import com.ralderel.cafeweb.select.SelectorChain;

public class TopcatExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(TopcatExtractor.class.getName());
    
    /**
     * Both chains start at div.story-body. The title step uses a child combinator, so only an h1
     * directly inside div.g-container matches.
     */
    private static final SelectorRule SITES[] =
    {
        new SelectorRule("bbc.co.uk", 
            new SelectorChain(HTML_CONTEXT).then("div.story-body", true).then("div.bodytext", true),
            new SelectorChain(HTML_CONTEXT).then("div.story-body", true).then("div.g-container > h1", true),
                null)
    };
    
    public TopcatExtractor(ExtractOptions options, boolean useHtmlFallback) {
        super(options, "topcat", useHtmlFallback, SITES.clone());
    }
    
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) 
    {
        // A page with no such meta tag returns null before any rule is tried.
        if (doc.select("meta[name=generator][content^=Topcat]").isEmpty())
            return null;
        
        return super.extract(doc, previous, source);
    }
}
