/*
 * Tests TextLoader, which finds a link in the given texts and fetches the page after a
 * connectivity check. It produces an article either through the parser server or a generic parse,
 * and it goes through a cache. Before each test a local site serves one blog page and counts its
 * hits, and a parser server is started and published through mercury.parser.url. The loader's
 * sourceKind, a string resource id, records which way the article was produced.
 */
package com.ralderel.talktext.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralderel.audible.R;
import com.ralderel.cafecore.util2.cache.Cache;
import com.ralderel.cafedroid.net.ConnectivityStateChecker;
import com.ralderel.cafeweb.extractors.ParsedArticle;
import com.ralderel.talktext.WebCache;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.mercury.ParserServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextLoaderTest
{
    /**
     * The expected article takes the h3 as its title and the two post-body paragraphs, joined by a
     * blank line, as its text.
     */
    private static final String PAGE = "<html><head><title>Blog</title><meta name='generator' content='blogger'></head><body>"
            + "<div id='main'><div class='post'><h3 class='post-title'>Post title</h3>"
            + "<div class='post-body'><p>First paragraph.</p><p>Second one.</p></div></div></div></body></html>";

    private HttpServer site;
    private ParserServer parser;
    private String url;
    /**
     * Requests the site has served; the cache test expects exactly one.
     */
    private int hits;

    @Before
    public void startServers() throws IOException
    {
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            hits++;
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        site.start();
        url = "http://127.0.0.1:" + site.getAddress().getPort() + "/blog";
        parser = ParserServer.start(0);
        // This property is how the loader reaches the parser server; stopServers clears it.
        System.setProperty("mercury.parser.url", parser.url());
    }

    @After
    public void stopServers()
    {
        System.clearProperty("mercury.parser.url");
        parser.stop();
        site.stop(0);
    }

    /** Runs a loader as the player does and gives its article, or null. */
    private ParsedArticle[] load(TextLoader[] holder, String[] sources, int mode, Cache<String, ParsedArticle> cache,
            boolean parseDefault, String token)
    {
        // The anonymous subclass can only write into an effectively final variable, so the result
        // goes in a one-element array. holder hands the loader back the same way so its key and
        // sourceKind can be checked.
        final ParsedArticle[] result = new ParsedArticle[1];
        holder[0] = new TextLoader(sources, false, mode, cache,
                new ConnectivityStateChecker(RuntimeEnvironment.getApplication()), null, parseDefault, token, true)
        {
            @Override
            protected void onResult(ParsedArticle parsed)
            {
                result[0] = parsed;
            }
        };
        // waitReady blocks until the loader is done, so result[0] is set, or left null, by the
        // time load returns.
        holder[0].start();
        holder[0].waitReady();
        return result;
    }

    @Test
    public void readsTheArticleBehindTheLinkInTheText()
    {
        WebCache cache = new WebCache(RuntimeEnvironment.getApplication(), Cache.Voice.of(0), 10);
        TextLoader[] loader = new TextLoader[1];
        ParsedArticle article = load(loader, new String[]{"A link", "Worth reading: " + url + "/"}, 3, cache, true, null)[0];
        // The trailing slash of the shared link is dropped from the lookup key.
        assertEquals(url, loader[0].getLookupKey());
        assertEquals("Post title", article.title);
        assertEquals("First paragraph.\n\nSecond one.", article.content);
        // With parseDefault true and no token, the article is labelled with the app name.
        assertEquals(R.string.app_name, loader[0].sourceKind);

        // the second time it comes from the cache, and no network mode is needed for it
        assertEquals("Post title", load(loader, new String[]{url}, 0, cache, true, null)[0].title);
        assertEquals(1, hits);
    }

    @Test
    public void parserTokenThenGenericParseAndNoNetwork()
    {
        // This cache never keeps anything, so every load below goes to the site.
        Cache<String, ParsedArticle> none = new Cache<String, ParsedArticle>()
        {
            public ParsedArticle get(String key) { return null; }
            public void put(String key, ParsedArticle value) { }
        };
        TextLoader[] loader = new TextLoader[1];

        // with a parser token the parser server's article is read, labelled as such
        ParsedArticle article = load(loader, new String[]{url}, 3, none, false, "token")[0];
        assertTrue(article.content.contains("Second one."));
        assertEquals(R.string.preferences_html_mercury, loader[0].sourceKind);

        // the parser refuses an empty token: the generic parse of the page is taken instead
        article = load(loader, new String[]{url}, 3, none, false, "")[0];
        // With an empty token the loader falls back to the generic parse, which carries the
        // plaintext label.
        assertEquals(R.string.preferences_html_plaintext, loader[0].sourceKind);

        // mode 2 fetches only on wifi; a text without a link loads nothing
        assertNull(load(loader, new String[]{url}, 1, none, true, null)[0]);
        assertNull(load(loader, new String[]{"no link here"}, 3, none, true, null)[0]);
    }
}
