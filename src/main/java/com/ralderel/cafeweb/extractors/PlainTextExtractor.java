package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.ralderel.cafeweb.select.SelectorChain;

public class PlainTextExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(PlainTextExtractor.class.getName());
    private final String selector;
    public PlainTextExtractor(ExtractOptions options) 
    {
        // Defaults the selector handed to textExtractor.toText to the element with id aviso-cookie.
        this(options, "#aviso-cookie");
    }
    
    public PlainTextExtractor(ExtractOptions options, String selector)
    {
        // No rules are passed because extract never delegates to the superclass.
        super(options, "plaintext", false, null);
        this.selector = selector;
    }
    
    
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) 
    {
        Element head = doc.head();
        Element body = doc.body();
        // A document lacking a head or body yields null rather than an empty article.
        if ((head != null) && (body != null))
        {
            Element titleElm = new SelectorChain(HTML_CONTEXT).then("title", true).select(head).first();
            // With no title element this falls back to the title already in previous, so previous must
            // not be null.
            String title = titleElm!=null?textExtractor.toText(titleElm):previous.title;
            String text = textExtractor.toText(body, null, selector, null);
            return new ParsedArticle(previous, normalize(title), null,
            normalize(text), null, null, siteName, 
                    PlainTextExtractor.class.getSimpleName());
        }
        else
        {
            return null;
        }
    }
}
