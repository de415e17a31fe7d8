/*
 * Checks the per-voice article cache in WebCache. An article is stored under the current voice and
 * is hidden after a switch to another voice. A third put past a capacity of two drops the oldest
 * article, and clear empties the cache. One cache instance is used throughout, so each step
 * depends on the state the step before left.
 */
package com.ralderel.talktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralderel.cafecore.util2.cache.Cache;
import com.ralderel.cafeweb.extractors.ParsedArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebCacheTest
{
    private static ParsedArticle article(String url)
    {
        // The url fills the first two fields, and the title and text are built from it, so the
        // assertions can tell the three articles apart by content.
        return new ParsedArticle(url, url, "Title of " + url, null, "Text of " + url, null, null, null, "generic", "generic");
    }

    @Test
    public void keepsArticlesPerVoiceUpToItsCapacity() throws Exception
    {
        // The third argument is the capacity: two articles per voice.
        WebCache cache = new WebCache(RuntimeEnvironment.getApplication(), Cache.Voice.of(100), 2);
        cache.put("http://127.0.0.1/a", article("http://127.0.0.1/a"));
        assertEquals("Text of http://127.0.0.1/a", cache.get("http://127.0.0.1/a").content);
        assertTrue(cache.getSize() > 0);

        // another voice has its own articles
        cache.setVoice(Cache.Voice.of(150));
        assertNull(cache.get("http://127.0.0.1/a"));
        cache.setVoice(Cache.Voice.of(100));

        // past the capacity the oldest goes
        Thread.sleep(1100);
        cache.put("http://127.0.0.1/b", article("http://127.0.0.1/b"));
        Thread.sleep(1100);
        cache.put("http://127.0.0.1/c", article("http://127.0.0.1/c"));
        assertNull(cache.get("http://127.0.0.1/a"));
        assertEquals("Title of http://127.0.0.1/c", cache.get("http://127.0.0.1/c").title);

        cache.clear();
        assertNull(cache.get("http://127.0.0.1/c"));
        assertEquals(0, cache.getSize());
    }
}
