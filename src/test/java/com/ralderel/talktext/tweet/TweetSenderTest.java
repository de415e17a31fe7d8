/*
 * Follows one tweet through TweetSender against a local API server. The tweet is queued before any
 * account is authorized. It is sent when a fresh sender is attached after the PIN is entered, and
 * a second send of the same text is refused as a duplicate. Progress is seen only through the
 * messages the sender logs via LogWriter, which a log handler collects. The queue rows are checked
 * at the end.
 */
package com.ralderel.talktext.tweet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.ralderel.audible.R;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.TweetQueueDao;
import com.ralderel.talktext.database.TweetQueueItem;
import com.ralderel.twitter4android.TwitterAuthorizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import standin.twitter.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TweetSenderTest
{
    @Test
    public void tweetIsQueuedAuthorizedSentAndItsDuplicateMarked() throws Exception
    {
        TwitterApiServer server = TwitterApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        TwitterAuthorizationTest.prepare(app);
        TolerantSharedPreferences prefs = new TolerantSharedPreferences(app.getSharedPreferences("tweets", 0), 0);
        TweetSettings settings = new TweetSettings(null, true, 1, 0.5, true, false, 100, null);
        TweetSender sender = new TweetSender(app, 0, prefs, () -> settings, null);
        // A thread-safe list, because records may be added while the waiting lambdas read it.
        List<String> messages = new CopyOnWriteArrayList<>();
        Logger logger = Logger.getAnonymousLogger();
        logger.addHandler(new Handler()
        {
            @Override public void publish(LogRecord record) { messages.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        LogWriter callback = new LogWriter(logger);
        Activity host = Robolectric.setupActivity(Activity.class);

        // Not yet authorized: the tweet waits in the queue while the PIN screen opens.
        sender.tweetText(host, "https://www.example.com/news/a-story", "A story", callback);
        TwitterAuthorizationTest.enterPin(host, "listener");
        // The first sender cannot send yet. Its can't-connect message ends this attempt, with the
        // tweet left pending.
        TwitterAuthorizationTest.waitFor(() -> messages.contains(app.getString(R.string.twitter_cant_connect)) ? true : null);

        // On the next start, the screen's attach sends what is pending.
        sender = new TweetSender(app, 0, prefs, () -> settings, null);
        sender.attach(host, callback);
        TwitterAuthorizationTest.waitFor(() -> messages.contains(app.getString(R.string.twitter_tweet_success)) ? true : null);
        assertEquals(1, server.getStatuses("listener").size());
        String status = server.getStatuses("listener").get(0);
        // The status is the title, then the link without its scheme and leading www, then "via"
        // and whatever follows.
        assertTrue(status, status.startsWith("A story example.com/news/a-story via "));
        assertEquals("listener", sender.getScreenName());

        // The same text again: Twitter refuses it as a duplicate, and it leaves the queue.
        sender.tweetText(host, "https://www.example.com/news/a-story", "A story", callback);
        TwitterAuthorizationTest.waitFor(() -> messages.contains(app.getString(R.string.twitter_tweet_duplicated)) ? true : null);
        // Still one status, so the duplicate was not posted.
        assertEquals(1, server.getStatuses("listener").size());

        TweetQueueDao dao = AppDbHelper.getInstance(app).getTweetDao();
        // The duplicate row comes back first and the sent row second.
        try( Cursor rows = dao.queryFrom(0, 10) )
        {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            TweetQueueItem duplicate = TweetQueueDao.fromCursor(rows);
            rows.moveToNext();
            TweetQueueItem sent = TweetQueueDao.fromCursor(rows);
            assertNotNull(duplicate.tweetedAt);
            // A duplicate is marked done with a tweet id of 0, while a sent tweet holds the
            // positive id from the server.
            assertEquals(0L, duplicate.tweetId);
            assertNotNull(sent.tweetedAt);
            assertTrue(sent.tweetId > 0);
        }
        // Neither row is pending any more.
        assertEquals(0, dao.countPending());
    }
}
