/*
 * Supplies the shared base extractor with a fixed table of per-site selector rules under the name
 * "generic", and adds no extraction logic of its own. Each rule pairs a layout name with chains of
 * selector steps rooted at HTML_CONTEXT that describe where parts of a page sit. The chains are
 * followed by string or null arguments, some of which are space-separated lists of class names and
 * '#'-prefixed ids. The table is built once when the class loads, and each instance receives its
 * own copy of it through the constructor.
 */
package com.ralderel.cafeweb.extractors;

import java.util.logging.Logger;

import com.ralderel.cafeweb.select.SelectorChain;

/**
 * Keeps no state of its own beyond the static table, so supporting another page layout means
 * adding a SelectorRule entry rather than writing new methods here.
 */
public class GenericExtractor extends SiteExtractor {

    private static final Logger logger = Logger.getLogger(GenericExtractor.class.getName());

    /**
     * Rules take two or three chains followed by a varying tail of string or null arguments, and
     * what each position means is fixed by SelectorRule's constructors, so a new entry should copy
     * the shape of an existing one with the same argument count. Within a chain, each then() step
     * narrows the previous one, and steps are given either with a true flag or without one. Many
     * rules repeat the same leading steps in every chain, so a layout change near the page root
     * has to be made in each of that rule's chains.
     */
    private static final SelectorRule[] sites = {
        new SelectorRule("elmundo",
                new SelectorChain(HTML_CONTEXT)
                .then("div#contenedor", true)
                .then("div#contenido", true)
                .then("article", true)
                .then("div.col > div#tamano", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#contenedor", true)
                .then("div#contenido", true)
                .then("article", true)
                .then("header > h1", true),
                null,
                "valoracion", "cats", "tags"),
        new SelectorRule("enchufa2",
                new SelectorChain(HTML_CONTEXT)
                .then("div#page", true)
                .then("div#container", true)
                .then("div.post", true)
                .then("div.entry", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#page", true)
                .then("div#container", true)
                .then("div.post", true)
                .then("h3", true),
                null,
                "cats", "tags"),
        new SelectorRule("espaciolinux",
                new SelectorChain(HTML_CONTEXT)
                .then("div#container", true)
                .then("div#content", true)
                .then("div.post", true)
                .then("div.entry", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#container", true)
                .then("div#content", true)
                .then("div.post", true)
                .then("h1", true),
                "robots-nocontent",
                "cats", "tags"),
        new SelectorRule("barrapunto",
                new SelectorChain(HTML_CONTEXT)
                .then("div.article", true)
                .then("div.body", true)
                .then("div.intro", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.article", true)
                .then("div.generaltitle")
                .then("div.title", true),
                null,
                "cats", "tags"),
        new SelectorRule("infolibre",
                new SelectorChain(HTML_CONTEXT)
                .then("div#web", true)
                .then("div#dts", true)
                .then("div#txt", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#web", true)
                .then("div#dts", true)
                .then("h1", true),
                null,
                "cats", "tags"),
        new SelectorRule("publico",
                new SelectorChain(HTML_CONTEXT)
                .then("div#container")
                .then("div#content", true)
                .then("div#main", true)
                .then("div#cuerpoNoticia", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#container")
                .then("div#content", true)
                .then("div#main", true)
                .then("h1", true),
                null,
                "cats", "tags"),
        new SelectorRule("abc",
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper")
                .then("div#subwrapper")
                .then("div#articulo", true)
                .then("div.doc", true)
                .then("div.text", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper")
                .then("div#subwrapper")
                .then("div#articulo", true)
                .then("div.doc", true)
                .then("h1.headline", true),
                null,
                "cats", "tags"),
        new SelectorRule("huffingonpost1",
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("div#wrapper_inner", true)
                .then("div#blog_content", true)
                .then("div#entry_body", true)
                .then("div.entry_body_text", true)
                .then("p", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("div#blog_title", true)
                .then("h1.title-blog", true),
                null,
                "cats", "tags"),
        new SelectorRule("huffingonpost2",
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("section.content", true)
                .then("section.main", true)
                .then("article.entry", true)
                .then("div.content", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("section.content", true)
                .then("section.main", true)
                .then("article.entry", true)
                .then("header", true)
                .then("h1.title", true),
                null,
                "cats", "tags"),
        new SelectorRule("androidpit",
                new SelectorChain(HTML_CONTEXT)
                .then("div.containerContent")
                .then("div.wrapper", true)
                .then("article", true)
                .then("section", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.containerContent")
                .then("div.wrapper", true)
                .then("article", true)
                .then("header", true)
                .then("h1.entry-title", true),
                null,
                "cats", "tags"),
        new SelectorRule("ennaranja",
                new SelectorChain(HTML_CONTEXT)
                .then("div#content", true)
                .then("div.post", true)
                .then("div.post-body", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#content", true)
                .then("div.post", true)
                .then("h1", true),
                null,
                "cats", "tags"),
        new SelectorRule("infoq",
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("div#site", true)
                .then("div#content", true)
                .then("div.text_info", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper", true)
                .then("div#site", true)
                .then("div#content", true)
                .then("h1.general", true),
                "random_links",
                "cats", "tags"),
        new SelectorRule("xataka",
                new SelectorChain(HTML_CONTEXT)
                .then("div.swipe")
                .then("article", true)
                .then("div.article-summary", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.swipe")
                .then("article", true)
                .then("h1.article-header", true),
                null,
                "cats", "tags"),
        new SelectorRule("elpais1",
                new SelectorChain(HTML_CONTEXT)
                .then("div.article", true)
                .then("div.columna_texto", true)
                .then("div#cuerpo_noticia", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.article", true)
                .then("div.hgroup", true)
                .then("h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.article", true)
                .then("div.hgroup", true)
                .then("div#subtitulo_noticia", true),
                null,
                "cats", "tags"),
        new SelectorRule("elpais2",
                new SelectorChain(HTML_CONTEXT)
                .then("div.contenido_principal", true)
                .then("div.columnas_principal_y_secundaria", true),
                null,
                null,
                null,
                "tags"),
        new SelectorRule("lainformacion",
                new SelectorChain(HTML_CONTEXT)
                .then("div#contenedor")
                .then("div#contenido", true)
                .then("div.cuerpo-articulo", true)
                .then("div.art-dcha", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#contenedor")
                .then("div#contenido", true)
                .then("div.cab-articulo")
                .then("div.texto > h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#contenedor")
                .then("div#contenido", true)
                .then("div.cab-articulo")
                .then("div.texto > div.entradilla"),
                "temas-relacionados-articulo",
                null,
                ""),
        new SelectorRule("lne.es",
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.contenido", true)
                .then("div.noticia", true)
                .then("div.cuerpo_noticia > span > p", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.contenido", true)
                .then("div.noticia > h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.contenido", true)
                .then("div.noticia > h2", true),
                null,
                null,
                ""),
        new SelectorRule("vozpopuli",
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.modulos")
                .then("div.contenido", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.modulos")
                .then("h3.tituloNoticia", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#pagina", true)
                .then("div.modulos")
                .then("div.resumenNoticia", true),
                "enlacesSociales",
                null,
                ""),
        new SelectorRule("elperiodico1",
                new SelectorChain(HTML_CONTEXT)
                .then("div.main", true)
                .then("div.cuerpo-noticia", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.main", true)
                .then("div.ep-noticia-detalle", true)
                .then("h1.titulo", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.main", true)
                .then("div.ep-noticia-detalle", true)
                .then("h2.subtitulo", true)),
        new SelectorRule("elperiodico2",
                new SelectorChain(HTML_CONTEXT)
                .then("div.main", true)
                .then("div.cuerpo-opinion", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.main", true)
                .then("div.ep-opinion-detalle", true)
                .then("h1.titulo", true),
                null),
        new SelectorRule("consultoriosex2",
                new SelectorChain(HTML_CONTEXT)
                .then("div.wrapper")
                .then("div.maincontainer")
                .then("div.post", true)
                .then("div.entry", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.wrapper")
                .then("div.maincontainer")
                .then("div.pagetitle", true)
                .then("h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.wrapper")
                .then("div.maincontainer")
                .then("div.post", true)
                .then("div.entry", true)
                .then("h2", true),
                "author-profile",
                "#crumbs post-meta phsmc #phsmc_top_facebook twttr_follow",
                null),
        new SelectorRule("commondreams",
                new SelectorChain(HTML_CONTEXT)
                .then("div#content")
                .then("div.page-wrapper")
                .then("div.content", true)
                .then("div.content-wrapper")
                .then("div.node")
                .then("div.node-content", true)
                .then("div.node-body", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#content")
                .then("div.page-wrapper")
                .then("div.content", true)
                .then("div.content-wrapper")
                .then("div.node")
                .then("div.node-header", true)
                .then("div.node-title", true),
                null,
                "author-description",
                null),
        new SelectorRule("soho",
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper")
                .then("div.container")
                .then("div.texto_articulo", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper")
                .then("div.container")
                .then("div.texto_articulo", true)
                .then("h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#wrapper")
                .then("div.container")
                .then("div.texto_articulo", true)
                .then("h4, h2", true)),
        new SelectorRule("ultimahora",
                new SelectorChain(HTML_CONTEXT)
                .then("div#document")
                .then("section#content")
                .then("article", true)
                .then("div.cuerpo", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#document")
                .then("section#content")
                .then("article", true)
                .then("hgroup")
                .then("h3", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#document")
                .then("section#content")
                .then("article", true)
                .then("hgroup")
                .then("h4", true)),
        new SelectorRule("elconfidencial",
                new SelectorChain(HTML_CONTEXT)
                .then("main section div.content")
                .then("div.articleBody", true),
                new SelectorChain(HTML_CONTEXT)
                .then("main section header")
                .then("div.title-box > h1", true),
                null),
        new SelectorRule("taringa",
                new SelectorChain(HTML_CONTEXT)
                .then("div#main div#post-container div.post")
                .then("span.post-content", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#main div#post-container div.post")
                .then("h1.post-title", true),
                null),
        new SelectorRule("zocalo",
                new SelectorChain(HTML_CONTEXT)
                .then("div#container div#content")
                .then("div.article-text", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#container div#content")
                .then("div > h1", true),
                null,
                null,
                "#eeEncEmail_UvAGGMlSpB",
                null),
        new SelectorRule("periodismohumano",
                new SelectorChain(HTML_CONTEXT)
                .then("div#container div#content")
                .then("div.entry > p", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#container div#content")
                .then("h2.single-title", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#container div#content")
                .then("div#subtitles", true),
                "",
                "metadata author-date-head share-services-head",
                ""),
        new SelectorRule("eleconomista",
                new SelectorChain(HTML_CONTEXT)
                .then("div.principal")
                .then("div#cuerpo_noticia", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.principal")
                .then("div#cuerpo_noticia > h1", true),
                "canales",
                "s-horizontal firma p-tag i-not",
                ""),
        new SelectorRule("lavanguardia",
                new SelectorChain(HTML_CONTEXT)
                .then("div.container")
                .then("div.content", true)
                .then("div.noticia", true)
                .then("div.ctx_content", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.container")
                .then("div.content", true)
                .then("div.noticia > h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div.container")
                .then("div.content", true)
                .then("div.noticia > h2", true)),
        new SelectorRule("cadenaser.com",
                new SelectorChain(HTML_CONTEXT)
                .then("div#ie", true)
                .then("div#col_container", true)
                .then("div#contenido", true)
                .then("div#cont_noticia , div#cab_noticia > p", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#ie", true)
                .then("div#col_container", true)
                .then("div#contenido", true)
                .then("div#cab_noticia > h1", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#ie", true)
                .then("div#col_container", true)
                .then("div#contenido", true)
                .then("div#cab_noticia > h3", true),
                "",
                "#util_noticia #relacionados_noticia",
                ""),
        new SelectorRule("20minutos.es",
                new SelectorChain(HTML_CONTEXT)
                .then("div#main")
                .then("div#content")
                .then("div.article", true)
                .then("div.article-content:has(div.aditional-content)", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#main")
                .then("div#content")
                .then("div.article", true)
                .then("div.article-title", true),
                new SelectorChain(HTML_CONTEXT)
                .then("div#main")
                .then("div#content")
                .then("div.article", true)
                .then("div.lead > ul > li", true),
                "colaboracion",
                "",
                "")
            };

    /**
     * options and useHtmlFallback are passed through unchanged; this class adds only its name and its
     * rules.
     */
    public GenericExtractor(ExtractOptions options, boolean useHtmlFallback) {
        // clone() gives the superclass its own array, so reordering or replacing its slots cannot
        // change the static table seen by other instances; the SelectorRule objects themselves are
        // shared.
        super(options, "generic", useHtmlFallback, sites.clone());
    }
}
