package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.ralderel.cafeweb.select.SelectorChain;

public class SmartExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(SmartExtractor.class.getName());

    public SmartExtractor(ExtractOptions options, boolean useHtmlFallback) 
    {
        super(options, "smart", useHtmlFallback, null);
    }
    
    @Override
    public ParsedArticle extract(Document doc, 
            ParsedArticle previous, 
            String source) 
    {
        Element head = doc.head();
        Element body = doc.body();
        // A document lacking a head or body yields null.
        if ((head != null) && (body != null))
        {
            Element titleElm = new SelectorChain(HTML_CONTEXT).then("title", true).select(head).first();
            // Without a title element there is nothing to anchor the search on, so the page is
            // rejected.
            if (titleElm == null)
                return null;
            
            String title = textExtractor.toText(titleElm);
            // Finds the first body element whose own text contains the page title; jsoup's
            // :containsOwn matches case-insensitively. Parentheses and quotes in the title are
            // escaped, so the selector stays balanced.
            Element titleContent = new SelectorChain(HTML_CONTEXT)
                    .then(":containsOwn("+title.replaceAll("[()'\"]", "\\\\$0")+")", true)
                    .select(body).first();
            if (titleContent == null)
                return null;
            
            // climb up to the first ancestor below body that has siblings
            Element commonParent = titleContent.parent();
            // Stops at body, at a missing parent, or at the first ancestor that has sibling
            // elements; a match whose parent is body stops at once.
            while ((commonParent != null) && (commonParent != body) 
                    && commonParent.siblingElements().isEmpty())
            {
                commonParent = commonParent.parent();
            }
            if (commonParent != null)
            {
                Elements candidates = commonParent.siblingElements();
            }
            
            return null;
        }
        else
        {
            return null;
        }
    }
    
}
