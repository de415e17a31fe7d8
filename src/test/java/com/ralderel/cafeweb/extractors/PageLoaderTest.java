/*
 * Runs PageLoader and MercuryClient against two local servers. An HttpServer returns fixed pages
 * by path and a 404 for anything else, and a ParserServer's URL is handed over through the
 * mercury.parser.url system property. Each test loads a page and then parses it, checking the
 * extraction source that produced the article and the title and content it gives. The order tried
 * is site rules, then generic rules, then plain text. Both servers are started before each test
 * and stopped after it, and the property is cleared so it does not carry over into later tests.
 */
package com.ralderel.cafeweb.extractors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import standin.mercury.ParserServer;
import com.ralderel.cafeweb.mercury.MercuryArticle;
import com.ralderel.cafeweb.mercury.MercuryClient;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PageLoaderTest
{
    /**
     * Pages are keyed by request path, and each is built for one extraction route: a generator
     * meta tag, a set of element ids, or neither.
     */
    private static final Map<String, String> PAGES = new HashMap<>();
    static
    {
        PAGES.put("/blog", "<html><head><title>Blog</title><meta name='generator' content='blogger'></head><body>"
                + "<div id='main'><div class='post'><h3 class='post-title'>Post title</h3>"
                + "<div class='post-body'><p>First paragraph.</p><p>Second one.</p></div></div></div></body></html>");
        PAGES.put("/news", "<html><head><title>News site</title></head><body><div id='web'><div id='dts'>"
                + "<h1>Headline</h1><div id='txt'><p>The story.</p></div></div></div></body></html>");
        PAGES.put("/plain", "<html><head><title>Plain page</title>"
                + "<meta property='article:published_time' content='2020-05-01T10:00:00Z'></head><body>"
                + "<p>Just some text.</p><div id='aviso-cookie'>Cookies!</div></body></html>");
    }

    private HttpServer site;
    private ParserServer parser;
    private String base;

    @Before
    public void startServers() throws IOException
    {
        // Port 0 lets the system choose a free port, which is read back below to build base.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            String page = PAGES.get(exchange.getRequestURI().getPath());
            // Unknown paths get a 404 with a short body, which makes load return false for them.
            byte[] body = (page != null ? page : "gone").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        site.start();
        base = "http://127.0.0.1:" + site.getAddress().getPort();
        parser = ParserServer.start(0);
        System.setProperty("mercury.parser.url", parser.url());
    }

    @After
    public void stopServers()
    {
        System.clearProperty("mercury.parser.url");
        parser.stop();
        site.stop(0);
    }

    private ParsedArticle load(String path, boolean dryRun) throws IOException
    {
        // No parser key is given here, so the page is fetched from the local site directly.
        PageLoader loader = new PageLoader("given title", "", base + path, null, null, true);
        assertTrue(loader.load());
        // dryRun true takes the first article found, and false takes the best-scored one, as the
        // /news cases below show.
        return loader.parse(dryRun, true, null);
    }

    private static void assertArticle(String title, String content, String source, ParsedArticle article)
    {
        assertEquals(title, article.title);
        assertEquals(content, article.content);
        assertEquals(source, article.source);
    }

    @Test
    public void loadsAPageAndGetsItsTitleAndText() throws IOException
    {
        // The blogger source follows from the generator meta tag; the article takes the post title
        // and joins the body paragraphs with a blank line.
        assertArticle("Post title", "First paragraph.\n\nSecond one.", "blogger", load("/blog", true));
    }

    @Test
    public void siteRulesThenGenericRulesThenPlainText() throws IOException
    {
        // a generic rule: title and content from the rule's selectors
        ParsedArticle news = load("/news", true);
        assertArticle("Headline", "The story.", "generic", news);

        // no rule matches: the page title and the body text without the cookie notice
        assertArticle("Plain page", "Just some text.", "plaintext", load("/plain", true));

        // the best-scored article wins unless the first one is asked for: here the whole body
        ParsedArticle best = load("/news", false);
        // On /news the whole-body plain text scores higher than the generic rule's extract, so the
        // best choice is plaintext.
        assertEquals("plaintext", best.source);
        assertTrue(best.getScore() > news.getScore());

        // a page that can't be fetched gives no article
        PageLoader missing = new PageLoader("t", "", base + "/missing", null, null, true);
        assertFalse(missing.load());
        // After a failed load, parseGeneric gives null.
        assertNull(missing.parseGeneric());
    }

    @Test
    public void mercuryClientThroughTheParserServer() throws Exception
    {
        // The parser's answer takes the head title Blog rather than the post title, and its
        // excerpt joins the paragraphs with a single space.
        MercuryArticle ma = new MercuryClient("key", "Mozilla", null).parse(base + "/blog");
        assertEquals("Blog", ma.title);
        assertEquals(base + "/blog", ma.url);
        assertEquals("First paragraph. Second one.", ma.excerpt);
        assertTrue(ma.getContent().contains("<p>First paragraph.</p>"));

        // PageLoader with a parser key takes the parser's article and never fetches the page
        PageLoader loader = new PageLoader("t", "", base + "/plain", null, "key", false);
        assertTrue(loader.load());
        ParsedArticle article = loader.parse(true, true, null);
        assertArticle("Plain page", "Just some text.", "plaintext", article);
        // The published date comes from the page's article:published_time meta tag.
        assertEquals(Date.from(Instant.parse("2020-05-01T10:00:00Z")), article.published);

        // a page the parser can't fetch: its answer carries no article
        ParsedArticle none = new ParsedArticle(new MercuryClient("key", "Mozilla", null).parse(base + "/missing"));
        assertNull(none.title);
        assertNull(none.content);
    }

    @Test
    public void wrappedTextKeepsTheSpaceBeforeTheNextWord()
    {
        // With 10 as the first argument the text wraps after hello, keeps the space before the
        // line break, and ends the paragraph with a blank line.
        TextExtractor text = new TextExtractor(10, false, false, TextExtractor.blockFormat);
        assertEquals("hello \nworld foo\n\n", text.toText(Jsoup.parse("<p>hello world <b>foo</b></p>").selectFirst("p")));
    }
}
