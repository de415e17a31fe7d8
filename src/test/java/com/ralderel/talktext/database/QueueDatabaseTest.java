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

import com.ralderel.cafecore.text.filters.ReaderFilter;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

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
        // a stored rule is the speech filter's dictionary entry; its three-letter language matches
        ReaderFilter.Config config = ReaderFilter.getDefaultConfig();
        config.setDictionary(new ReaderFilter.Dictionary[]{rule});
        assertEquals("Then nasa said", ReaderFilter.getInstance(config, null).filter("Then NASA said", Locale.US));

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
