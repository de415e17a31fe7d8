/*
 * Recognises pages whose generator meta tag content starts with blogger and extracts the post
 * through SiteExtractor's shared rule code. The override only checks the generator tag. The
 * inherited code then tries the four rules in order, or in the order already learnt for the
 * source, until one finds post content, and takes the title from that same rule.
 */
package com.ralderel.cafeweb.extractors;

import com.ralderel.cafeweb.select.SelectorChain;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BloggerExtractor extends SiteExtractor
{
    private static final Logger LOG=Logger.getLogger(BloggerExtractor.class.getName());
    /**
     * Each rule narrows from the page layout down to the post body and its title. No rule sets a
     * subtitle query, so the excerpt is always kept from the previous result.
     */
    private static final SelectorRule[] BLOGGER_RULES=
    {
            // blogger
        new SelectorRule(
                "blogger.1", 
                new SelectorChain(HTML_CONTEXT).select("div#content").select("div#main", true).select("div.post", true).select("div.post-body.entry-content", true), 
                new SelectorChain(HTML_CONTEXT).select("div#content").select("div#main", true).select("div.post", true).select("div.post-title.entry-title", true),
                null),
        new SelectorRule(
                "blogger.2", 
                new SelectorChain(HTML_CONTEXT).select("div#main",true).select("div.post",true).select("div.post-body",true), 
                new SelectorChain(HTML_CONTEXT).select("div#main",true).select("div.post",true).select("h3.post-title",true),
                null),
        new SelectorRule(
                "googledevelopers",      
                new SelectorChain(HTML_CONTEXT).select("div#content").select("div#main.section", true).select("div.post",true).select("div.post-content",true), 
                new SelectorChain(HTML_CONTEXT).select("div#content").select("div#main.section", true).select("div.post",true).select(".title",true),
                null),
        new SelectorRule(
                "lavidalucida", 
                new SelectorChain(HTML_CONTEXT).select("div#content-wrapper").select("div#main-wrapper").select("div#main",true).select("article.post",true).select("div.post-body",true), 
                new SelectorChain(HTML_CONTEXT).select("div#content-wrapper").select("div#main-wrapper").select("div#main",true).select("article.post",true).select("h1.post-title",true),
                null),
    };


    public BloggerExtractor(ExtractOptions options, boolean useHtmlFallback)
    {
        // The array is cloned because the base class can reorder its rules array in place once it
        // learns which rule wins for a source. The clone leaves the static table untouched and
        // gives each instance its own order.
        super(options, "blogger",useHtmlFallback, BLOGGER_RULES.clone());
    }

    @Override
    public ParsedArticle extract(Document doc,ParsedArticle previous, String source)
    {
        // When there is no previous article, a fresh one carrying only this site name is built.
        // The base method receives it as previous and falls back to its fields where the rules
        // find nothing.
        ParsedArticle result=(previous!=null)?previous:new ParsedArticle(null, null, null, null, null, null, null, null, siteName,null);
        
        // Pages whose generator tag does not match get null before any rule runs.
        Elements generator=doc.select("meta[name=generator][content^=blogger]");
        if (generator.isEmpty()) return null;
        
        return super.extract(doc,result, source);
    }
}
