/*
 * Robolectric tests of the read-queue screen. Items enter through intents or straight through
 * App.database, and the list's rows are read back as ReadQueueDao items built from the adapter's
 * cursors. The first test moves, removes, pins and deletes rows through row clicks and the action
 * views; the second plays the queue in advance mode on the shadow engine; the third serves a page
 * from a local HttpServer and waits for a fetch to fill two items. The ReadQueue table is emptied
 * before and after each test.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.QueueAdapter;
import com.ralderel.talktext.database.ReadQueueDao;
import com.ralderel.talktext.database.ReadQueueItem;
import com.ralderel.talktext.speech.TalkPlayer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest
{
    /**
     * Builds an intent with the given action, the title as subject and the body as text; no type
     * is set.
     */
    private static Intent share(String action, String subject, String text)
    {
        return new Intent(action).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Heads in list order, each row's cursor turned into an item by ReadQueueDao.fromCursor.
     */
    private static String[] heads(ListView list)
    {
        String[] heads = new String[list.getAdapter().getCount()];
        for (int i = 0; i < heads.length; i++)
        {
            heads[i] = ReadQueueDao.fromCursor((Cursor) list.getAdapter().getItem(i)).head;
        }
        return heads;
    }

    /** The view of a list row, touched as the user touches it. */
    private static View row(ListView list, int position)
    {
        // A view built by the adapter with no recycled view, so a click on it goes through the
        // row's own listeners.
        return list.getAdapter().getView(position, null, list);
    }

    @Before
    @After
    public void emptyTable()
    {
        // the database outlives a test: each starts and leaves with an empty queue
        AppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("ReadQueue", null, null);
    }

    @Test
    public void addedItemsListInOrderAndTheSelectionMovesOrMarksThem()
    {
        // Turned off and reloaded into App.settings before the screen is built, since the adds
        // below all go to the same open activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("queue.close.after.add", false).commit();
        App.settings.reload();
        ActivityController<QueueActivity> controller = Robolectric.buildActivity(QueueActivity.class,
                share("talktexts.action.ACTION_ADD_LAST", "a", "one")).setup();
        // newIntent sends further adds to the same activity: ADD_FIRST puts b before a, and a
        // plain ACTION_SEND adds c at the end, giving b, a, c.
        controller.newIntent(share("talktexts.action.ACTION_ADD_FIRST", "b", "two"));
        controller.newIntent(share(Intent.ACTION_SEND, "c", "three"));
        QueueActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"b", "a", "c"}, heads(activity.queueList));

        // a touched row is selected; the selection goes to the front of the queue
        row(activity.queueList, 2).performClick();
        activity.queueAddFirstView.performClick();
        assertArrayEquals(new String[]{"c", "b", "a"}, heads(activity.queueList));

        // all selected and taken out of the queue: read, after the unread ones
        row(activity.queueList, 1).performClick();
        // With b removed it becomes read and moves behind the unread c and a, giving c, a, b with
        // two unread.
        activity.queueRemoveView.performClick();
        assertArrayEquals(new String[]{"c", "a", "b"}, heads(activity.queueList));
        assertEquals(2, App.database.unreadIds().length);
        // the frontier is the first read row
        assertEquals(2, ((QueueAdapter) activity.queueList.getAdapter()).findFirstRead());

        // "a" is kept; "c" goes to the back of the queue
        row(activity.queueList, 1).performClick();
        // Row 1 is now a, so the lock pins a; row 0 is c.
        activity.queueLockView.performClick();
        row(activity.queueList, 0).performClick();
        activity.queueAddLastView.performClick();
        // The back of the queue is before the read rows: c lands after a but ahead of the read b.
        assertArrayEquals(new String[]{"a", "c", "b"}, heads(activity.queueList));
        assertTrue(ReadQueueDao.fromCursor((Cursor) activity.queueList.getAdapter().getItem(0)).keep);

        // Select all, then library remove, deletes every row, read or not, leaving the list empty.
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_select_all));
        activity.libraryRemoveView.performClick();
        assertEquals(0, activity.queueList.getAdapter().getCount());
    }

    @Test
    public void playTakesTheQueueItemAfterItemInAdvanceMode() throws Exception
    {
        // the device: a voice for the text and a battery that allows auto-advance
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Battery capacity is set through BatteryManager's property here, where the other tests
        // send a sticky battery broadcast.
        shadowOf((BatteryManager) RuntimeEnvironment.getApplication().getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        App.database.addItem("First", "One.", false);
        App.database.addItem("Second", "Two.", false);
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        // Advance is set after the screen is built, so playback goes on from item to item.
        App.player.updateLoopMode(TalkPlayer.LoopMode.Advance);
        activity.playerPlayButton.performClick();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits up to ten seconds for two utterances, idling the main looper on each pass so the
        // engine's done-reports let the player advance.
        long end = System.currentTimeMillis() + 10000;
        while (tts.getSpokenTextList().size() < 2 && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("One.", "Two."), tts.getSpokenTextList());
        // Both items were read to the end, so none is left unread.
        assertEquals(0, App.database.unreadIds().length);
    }

    @Test
    public void theQueuedLinksAreFetchedIntoTheirItems() throws Exception
    {
        // Port 0 lets the system pick a free loopback port; every path gets the same fixed page.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            byte[] page = ("<html><head><title>Blog</title><meta name='generator' content='blogger'></head><body>"
                    + "<div id='main'><div class='post'><h3 class='post-title'>Post title</h3><div class='post-body'>"
                    + "<p>The article.</p></div></div></div></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/post";
        // This item has a title and the link as its body.
        long id = App.database.addItem("A link", url, false);
        // a link added as the intent's data: the URL is its title and it has no text
        long bare = App.database.addItem(url, "", false);
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();

        // The loop below only sleeps and re-reads the database without idling the looper, so the
        // fetch has to finish off the main thread.
        activity.playerGetWebStartButton.performClick();
        long end = System.currentTimeMillis() + 10000;
        // An item's url being set marks its fetch as done; the loop waits for both items, or for
        // ten seconds.
        while ((App.database.findItem(id).url == null || App.database.findItem(bare).url == null)
                && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        // Stopped before the asserts, so a failing assert does not leave the server running.
        site.stop(0);
        ReadQueueItem item = App.database.findItem(id);
        // The page's post title replaces the item's head, the article text ends its body, and url
        // is set to the link.
        assertEquals("Post title", item.head);
        assertTrue(item.body.endsWith("The article."));
        assertEquals(url, item.url);
        // The bare item, titled by its URL, also takes the post title.
        assertEquals("Post title", App.database.findItem(bare).head);
    }
}
