/*
 * Recognises Drupal-generated pages by their generator meta tag and extracts the article with a
 * single rule. The rule takes the body, the title and an excerpt from fields of the article node.
 * Everything after the generator check is done by SiteExtractor.
 */
package com.ralderel.cafeweb.extractors;

import com.ralderel.cafeweb.select.SelectorChain;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class DrupalExtractor extends SiteExtractor
{
    private static final Logger LOG=Logger.getLogger(DrupalExtractor.class.getName());
    /**
     * Unlike the Blogger rules, this one sets a subtitle query; its matches become the excerpt and
     * replace any excerpt carried in the previous result.
     */
    private static final SelectorRule[] DRUPAL_RULES=
    {
            // lagaceta.es
        new SelectorRule(
                "lagaceta.es", 
                new SelectorChain(HTML_CONTEXT)
                        .select("div.node-article", true)
                        .select("div.field-name-body", true), 
                new SelectorChain(HTML_CONTEXT)
                        .select("div.node-article", true)
                        .select("div.field-name-title", true),
                new SelectorChain(HTML_CONTEXT)
                        .select("div.node-article", true)
                        .select("div.field-name-field-entradilla", true)),
    };


    public DrupalExtractor(ExtractOptions options, boolean useHtmlFallback)
    {
        // Cloned so that the base class's in-place reordering never touches the static rule table.
        super(options,"drupal",useHtmlFallback, DRUPAL_RULES.clone());
    }

    @Override
    public ParsedArticle extract(Document doc,ParsedArticle previous, String source)
    {
        // The prefix check is on the content attribute. previous is passed on unchanged, so the
        // base class creates the default article when it is null.
        Elements generator=doc.select("meta[name=generator][content^=Drupal]");
        if (generator.isEmpty()) return null;
        
        return super.extract(doc,previous, source);
    }
}
