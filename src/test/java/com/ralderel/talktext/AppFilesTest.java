/*
 * Checks App.detectCharset and App.formatFileName. The same text is told apart as UTF-8 and as
 * single-byte bytes, and a byte-order mark selects UTF-16LE. A title loses the characters that
 * can't stand in a file name.
 */
package com.ralderel.talktext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppFilesTest
{
    @Test
    public void opensFilesInTheirCharsetAndSavesUnderSafeNames()
    {
        String text = "Canción de año nuevo";
        assertEquals("UTF-8", App.detectCharset(text.getBytes(StandardCharsets.UTF_8)));
        assertEquals("windows-1252", App.detectCharset(text.getBytes(StandardCharsets.ISO_8859_1)));
        byte[] utf16 = new byte[]{(byte) 0xff, (byte) 0xfe, 'a', 0};
        assertEquals("UTF-16LE", App.detectCharset(utf16));

        assertEquals("News a b", App.formatFileName("News: a/b"));
        // A blank title falls back to a name made of date and time digits.
        assertTrue(App.formatFileName("  ").matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}\\.\\d{2}\\.\\d{2}"));
    }
}
