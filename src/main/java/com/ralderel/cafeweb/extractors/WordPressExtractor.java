/*
 * Gets articles out of pages whose generator meta tag starts with WordPress, using a fixed table
 * of per-site selector rules. The constructor hands SiteExtractor a copy of that table together
 * with the key wordpress. extract tests the generator tag first and returns null for any other
 * page, so the table is only tried on WordPress output. The rules themselves are matched by
 * SiteExtractor.extract, which receives the document, the previous result and the source
 * unchanged.
 */
package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import org.jsoup.nodes.Document;

import com.ralderel.cafeweb.select.SelectorChain;

public class WordPressExtractor extends SiteExtractor 
{
    private static final Logger LOG = Logger.getLogger(WordPressExtractor.class.getName());
    
    /**
     * Each rule gives a site key, then a chain that mostly ends at text blocks such as div.entry,
     * div.entry-content or p, then a chain that mostly ends at a heading such as h1, h2 or h3. The
     * tail varies: null alone, a string followed by cats and tags, or, for attac, elplural and
     * vertele.com, a third chain. Several last steps are CSS combinators: h2 + div takes the div
     * right after an h2, > p takes only direct children, and div.entradilla, div.text matches
     * either class.
     */
    private static final SelectorRule SITES[] =
    {
        new SelectorRule("losmercadosfinancieros", new SelectorChain(HTML_CONTEXT).
            then("div.post", true).then("div.entry", true).then("div#nrelate_flyout_placeholder", true),
            new SelectorChain(HTML_CONTEXT).then("div.post", true).then("div.entry", true).then("h1"), null),
        new SelectorRule("novatostradingclub", new SelectorChain(HTML_CONTEXT).
            then("div#content").then("div#main", true).then("div.post", true).then("div#post-content", true),
            new SelectorChain(HTML_CONTEXT).then("div#content").then("div#main", true).then("div.post", true).then("div.new-post", true).then("h1"),
            "printfriendly", "cats", "tags"),
        new SelectorRule("unespiaenelcongreso", new SelectorChain(HTML_CONTEXT).
            then("div#container", true).then("div#content", true).then("div#content_holder", true).then("div.content > p", true),
            new SelectorChain(HTML_CONTEXT).then("div#container", true).then("div#content", true).then("div#content_holder", true).then("div.active", true).then("h1"),
            "wp-polls", "cats", "tags"),
        new SelectorRule("desandroid", new SelectorChain(HTML_CONTEXT).
            then("div").then("#container", true).then("#content-main", true).then("div.entry", true).then("div.entry-content", true),
            new SelectorChain(HTML_CONTEXT).then("div").then("#container", true).then("#content-main", true).then("div.entry", true).then("h1.post-title", true),
            "sociable", "cats", "tags"),
        new SelectorRule("droidcast", new SelectorChain(HTML_CONTEXT).
            then("div#wrapper").then("div#content", true).then("div.post", true).then("div.entry", true).then("p", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrapper").then("div#content", true).then("div.post", true).then("div.title", true).then("h2", true),
            "sociable", "cats", "tags"),
        new SelectorRule("euribor", new SelectorChain(HTML_CONTEXT).
            then("div#wrapper", true).then("div#content", true).then("div.post", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrapper", true).then("div#content", true).then("div.post", true).then("h1"),
            null),
        new SelectorRule("economistasfrentealacrisis", new SelectorChain(HTML_CONTEXT).
            then("div#main").then("div#content").then("article.post", true).then("div.entry-content", true),
            new SelectorChain(HTML_CONTEXT).then("div#main").then("div#content").then("article.post", true).then("h1.entry-title", true),
            "sharedaddy", "cats", "tags"),    
        new SelectorRule("neofronteras", new SelectorChain(HTML_CONTEXT).
            then("div#main", true).then("div#content", true).then("div.post", true).then("div.storycontent", true),
            new SelectorChain(HTML_CONTEXT).then("div#main", true).then("div#content", true).then("div.post", true).then("h3.storytitle", true),
            null),
        new SelectorRule("gurusblog", new SelectorChain(HTML_CONTEXT).
            then("div#main").then("div.main_column").then("article", true),
            new SelectorChain(HTML_CONTEXT).then("div#main").then("div.main_column").then("div.post_title", true),
            null, "cats", "tags"),
        new SelectorRule("cienciakanija", new SelectorChain(HTML_CONTEXT).
            then("#content_section", true).then("#inner_content_section", true).then("#main_content_section", true)
                .then("div.post_entry", true).then("div.entry", true).then("p", true),
            new SelectorChain(HTML_CONTEXT).then("#content_section", true).then("#inner_content_section", true).then("#main_content_section", true)
                .then("div.actual_pos_title", true).then("h2", true),
            "sociable", "cats", "tags"),
            new SelectorRule("gausianos", new SelectorChain(HTML_CONTEXT).
            then("div#page", true).then("div#content", true).then("div.post", true).then("h2 + div", true),
            new SelectorChain(HTML_CONTEXT).then("div#page", true).then("div#content", true).then("div.post", true).then("h2", true),
            "pin-it-btn-wrapper","cats", "tags"),  
            new SelectorRule("publico", new SelectorChain(HTML_CONTEXT).
            then("div#main", true).then("div.post", true).then("p", true),
            new SelectorChain(HTML_CONTEXT).then("div#main", true).then("div.post", true).then("h3", true),
            null, "cats", "tags"),  
        new SelectorRule("attac", new SelectorChain(HTML_CONTEXT).
            then("div#wrapper", true).then("div.post", true).then("div.entradilla, div.text", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrapper", true).then("div.post", true).then("div#encabezado > h3", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrapper", true).then("div.post", true).then("div.subtitulo", true)),
        new SelectorRule("elplural", new SelectorChain(HTML_CONTEXT).
            then("div#wrap", true).then("div#contentinterior", true).then("div.contenidointerior > p", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrap", true).then("div#contentinterior", true).then("div.contenidointerior > div.titulo", true),
            new SelectorChain(HTML_CONTEXT).then("div#wrap", true).then("div#contentinterior", true).then("div.contenidointerior > div.subtitulo", true)),
        new SelectorRule("cnnplus", new SelectorChain(HTML_CONTEXT).
            then("div#cnnContainer").then("div#cnnContentContainer").then("div#cnnBlogContentArea").then("div.cnnBlogContentPost", true),
            new SelectorChain(HTML_CONTEXT).then("div#cnnContainer").then("div#cnnContentContainer").then("div#cnnBlogContentArea").then("div.cnnBlogContentTitle", true),
            null),
        new SelectorRule("24-horas.mx",
            new SelectorChain(HTML_CONTEXT).then("div.wrapper").then("div.interno-mid > p", true),
            new SelectorChain(HTML_CONTEXT).then("div.wrapper").then("div.interno-mid > h2", true), 
            null, "cmnt-area interno-fb-plugin", "",""),
        new SelectorRule("vertele.com",
            new SelectorChain(HTML_CONTEXT).then("div#content", true).then("div#unica_col", true).then("div.contenido_noti", true).then("div#HOTWordsTxt", true),
            new SelectorChain(HTML_CONTEXT).then("div.wrap", true).then("div.wrap", true).then("div.texto > h1", true),
            new SelectorChain(HTML_CONTEXT).then("div.wrap", true).then("div.entradilla_detalle > h2", true)),
        new SelectorRule("politicon.es",
            new SelectorChain(HTML_CONTEXT).then("div.sing-cont > div.sing-post", true),
            new SelectorChain(HTML_CONTEXT).then("h3.sing-tit", true),
            null)
        
    };
    public WordPressExtractor(ExtractOptions options, boolean useHtmlFallback) 
    {
         // SITES.clone() copies only the array, so the SelectorRule objects inside are shared by
         // every instance of this class.
         super(options, "wordpress", useHtmlFallback, SITES.clone());
    }

    /**
     * Keeps the superclass's signature and result, adding only a gate on the page's generator tag.
     */
    @Override
    public ParsedArticle extract(Document doc, ParsedArticle previous, 
            String source) 
    {
        // jsoup's ^= matches when the content attribute starts with WordPress, whatever follows.
        // With no matching meta tag the method returns null without touching the rules.
        if (doc.select("meta[name=generator][content^=WordPress]").isEmpty())
            return null;
        
        // Reached only when a matching generator tag exists.
        return super.extract(doc, previous, source);
    }
}
