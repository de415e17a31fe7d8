/*
 * Runs the player's web buttons against two local servers: a small HTTP site serving one fixed
 * article, and a parser server whose url goes to the app through the mercury.parser.url property.
 * A shared link is read through the parser, then a page with no title. Finally the fetch-all
 * button fills in a queued item whose text holds a link. Results arrive later, so each step polls
 * App.player or the database for the expected source.
 */
package com.ralderel.talktext.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.ReadQueueItem;
import com.ralderel.talktext.ui.PlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.mercury.ParserServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ArticleButtonTest
{
    @Test
    public void theWebButtonsReadTheArticlesThroughTheParser() throws Exception
    {
        // Port 0 lets the system pick a free loopback port, and the real port is read back to
        // build the url.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            // Only a path ending in /untitled gets no title element; every page has the same
            // article body.
            String title = exchange.getRequestURI().getPath().endsWith("/untitled") ? "" : "<title>News</title>";
            byte[] body = ("<html><head>" + title + "</head><body><article><h1>Headline</h1>"
                    + "<p>The story goes on.</p></article></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(body);
            }
        });
        site.start();
        ParserServer parser = ParserServer.start(0);
        System.setProperty("mercury.parser.url", parser.url());
        try
        {
            // Turns on the parser token and the source display. onChanged is called by hand so the
            // settings object takes up the changed key.
            App.settings.prefs.edit().putBoolean("parser.token.enabled", true).putBoolean("web.show.source", true).commit();
            App.settings.onChanged("parser.token.enabled");
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/news";
            // The link comes after other words in the shared text, so the player has to find it
            // inside the text.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "A link").putExtra(Intent.EXTRA_TEXT, "Worth reading: " + url);
            PlayerActivity screen = Robolectric.buildActivity(PlayerActivity.class, share).setup().get();

            screen.findViewById(R.id.extraGetWeb).performClick();
            // Up to 500 rounds of 20 ms, idling the main looper each round, until the player
            // reports the shared url as its source.
            for (int i = 0; i < 500 && !url.equals(App.player.getSourceUrl()); i++)
            {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(url, App.player.getSourceUrl());
            // The expected source title is the page title followed by the parser's label in
            // brackets.
            assertEquals("News (" + screen.getString(R.string.preferences_html_mercury) + ")", App.player.getSourceTitle());
            assertTrue(App.player.getSourceText(), App.player.getSourceText().contains("The story goes on."));

            // a page without a title is read all the same
            String untitled = url + "/untitled";
            screen.playText("Another link", untitled);
            screen.findViewById(R.id.extraGetWeb).performClick();
            for (int i = 0; i < 500 && !untitled.equals(App.player.getSourceUrl()); i++)
            {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(App.player.getSourceText(), App.player.getSourceText().contains("The story goes on."));

            // the queue's fetch loads the articles its unread items link to
            final long id = App.database.addItem("Queued", "See " + url + "/more", false);
            screen.findViewById(R.id.extraGetWebAll).performClick();
            // This loop does not idle the main looper. It only waits for the queued item to gain
            // its url, which happens once the fetched article is stored.
            for (int i = 0; i < 500 && App.database.findItem(id).url == null; i++)
            {
                Thread.sleep(20);
            }
            ReadQueueItem item = App.database.findItem(id);
            assertEquals(url + "/more", item.url);
            assertTrue(item.body, item.body.contains("The story goes on."));
        }
        finally
        {
            // These run in finally, so a failing assert still frees both servers and leaves no
            // parser url behind for other tests.
            System.clearProperty("mercury.parser.url");
            parser.stop();
            site.stop(0);
        }
    }
}
