/*
 * Checks the URL helpers against fixed inputs and expected strings. The cases cover normalizing a
 * URL into one key per page, shortening it into a site key without the scheme, and telling URLs
 * from plain text. One further case decodes an escaped string and then formats it.
 */
package com.ralderel.cafecore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlUtilsTest
{
    @Test
    public void normalizeGivesOneKeyPerPage()
    {
        // Surrounding spaces, the scheme and host case, the default port 443, the trailing slash
        // and the fragment all drop out, while the query is kept.
        assertEquals("https://example.com/a/b?x=1", UrlUtils.normalize(" HTTPS://Example.COM:443/a/b/?x=1#top "));
        // Passing false drops the query as well.
        assertEquals("https://example.com/a/b", UrlUtils.normalize("https://example.com/a/b/?x=1", false));
        // Text that does not parse as a URL comes back unchanged, not as null or an exception.
        assertEquals("not a url", UrlUtils.normalize("not a url"));
        assertEquals("b", UrlUtils.lastPart("https://example.com/a/b/"));
        assertEquals("example.com", UrlUtils.lastPart("https://example.com"));
    }

    @Test
    public void shortenAndSiteKeysDropTheScheme()
    {
        assertEquals("example.com/a", UrlUtils.shorten("http://www.example.com/a/", 0));
        assertEquals("example.c\u2026", UrlUtils.shorten("https://example.com/long/path", 10));
        assertEquals("example.com", UrlUtils.scriptFor("https://www.example.com:8080/blog/post", false));
        assertEquals("example.com/blog", UrlUtils.scriptFor("https://www.example.com/blog/post", true));
    }

    @Test
    public void urlsAreFoundWithOrWithoutScheme()
    {
        assertTrue(UrlUtils.isUrl("https://example.com/x", true));
        assertFalse(UrlUtils.isUrl("example.com/x", true));
        assertTrue(UrlUtils.isUrl("example.com/x", false));
        assertFalse(UrlUtils.isUrl("just words", false));
        assertTrue(UriUtils.isInline("plain text", false));
        assertFalse(UriUtils.isInline("content://x/y", true));
        // The percent escapes become the accented letter, and once the text is decoded and
        // formatted, both '+' and '_' read as spaces.
        assertEquals("caf\u00e9 con leche", TextCodec.format(TextCodec.decode("caf%C3%A9+con_leche", true)));
    }
}
