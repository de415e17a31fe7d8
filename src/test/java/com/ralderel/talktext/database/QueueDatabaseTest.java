package com.ralderel.talktext.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueDatabaseTest
{
    private Context context;

    @Before
    public void freshDatabase() throws Exception
    {
        // The helper is a process singleton; each test starts on its own database file.
        Field instance = AppDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        context.deleteDatabase("talktext.db");
    }

    @Test
    public void queueKeepsOrderMovesItemsAndMarksThemRead()
    {
        QueueHelper queue = new QueueHelper(context);
        long a = queue.addItem("a", "first", false);
        long b = queue.addItem("b", "second", false);
        long c = queue.addItem("c", "third", true);
        assertArrayEquals(new long[]{c, a, b}, queue.unreadIds());
        assertEquals(c, queue.firstItem(false).itemId);

        queue.resetOrder(true, b);
        queue.resetOrder(false, c);
        assertArrayEquals(new long[]{b, a, c}, queue.unreadIds());

        queue.applyActions(true, false, false, a);
        assertArrayEquals(new long[]{b, c}, queue.unreadIds());
        assertNotNull(queue.findItem(a).readAt);
        // moving a read item back into the queue makes it unread again
        queue.resetOrder(true, a);
        assertArrayEquals(new long[]{a, b, c}, queue.unreadIds());

        queue.setKeep(true, b);
        assertTrue(queue.findItem(b).keep);
        queue.deleteItems(b);
        assertNull(queue.findItem(b));
    }

    @Test
    public void fetchedContentGetsItsOwnFingerprint()
    {
        QueueHelper queue = new QueueHelper(context);
        long id = queue.addItem("http://127.0.0.1/a", "", false);
        String before = queue.findItem(id).md5;
        queue.updateItem(id, "Title", "Article text", "http://127.0.0.1/a");

        ReadQueueItem item = queue.findItem(id);
        assertEquals("Article text", item.body);
        assertNotEquals(before, item.md5);
        assertEquals(queue.findItem(queue.addItem("Title", "Article text", false)).md5, item.md5);
        // an item with a url is no longer waiting for its article
        assertEquals(1, queue.unreadIds().length);
    }

    @Test
    public void dictionaryRulesAreStoredListedAndEdited()
    {
        DictionaryDao dao = AppDbHelper.getInstance(context).getDictionaryDao();
        DateTime now = new DateTime(1000000L);
        long nasa = dao.insert(new DictionaryRule(0L, "eng", "NASA", "nasa", false, true, true, now));
        dao.insert(new DictionaryRule(0L, "spa", "\\bEE\\.?UU\\.?", "Estados Unidos", true, false, false, now));

        List<DictionaryRule> rules;
        try (Cursor cursor = dao.queryAll())
        {
            rules = DictionaryDao.readEntries(cursor, 10);
        }
        assertEquals(2, rules.size());
        DictionaryRule rule = rules.get(0);
        assertEquals(new DictionaryRule(nasa, "eng", "NASA", "nasa", false, true, true, now), rule);
        assertTrue(rules.get(1).regEx);
        assertFalse(rules.get(1).active);

        DictionaryRule edited = new DictionaryRule(rule.id, "eng", "NASA", "the agency", false, false, true, rule.createdAt);
        assertEquals(1, dao.update(edited));
        try (Cursor cursor = dao.queryAll())
        {
            assertEquals(edited, DictionaryDao.readEntries(cursor, 1).get(0));
        }
    }

    @Test
    public void upgradeAddsWhatAnOlderDatabaseLacks()
    {
        SQLiteDatabase old = context.openOrCreateDatabase("talktext.db", 0, null);
        old.execSQL("create table TweetQueue(id integer primary key, createdAt int not null, url text not null, title text not null, tweetedAt int, tweetId int)");
        old.execSQL("create table Dictionary(id integer primary key, language text not null, targetPattern text not null, resultPattern text not null, regEx int not null, caseSensitive int not null, active int not null, createdAt int not null)");
        old.execSQL("create index DictionaryLanguageTargetPatternTesultPattern on Dictionary(language, targetPattern, resultPattern)");
        old.setVersion(4);
        old.close();

        DictionaryDao dao = AppDbHelper.getInstance(context).getDictionaryDao();
        dao.insert(new DictionaryRule(0L, "eng", "a", "b", false, false, true, DateTime.now()));
        try (Cursor cursor = dao.queryAll())
        {
            assertEquals(1, cursor.getCount());
        }
    }
}
