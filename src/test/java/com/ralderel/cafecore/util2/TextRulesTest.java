/*
 * Checks regex replacement with group references or a per-match hook. It also covers truncation by
 * characters and lines, trimming and paragraph splitting with no-break spaces, integer parsing
 * with a default, HTML entity unescaping, and Unicode normalization.
 */
package com.ralderel.cafecore.util2;

import static org.junit.Assert.assertEquals;

import com.ralderel.cafecore.text.Paragraphs;
import com.ralderel.cafecore.util2.regex.PatternReplacer;

import java.util.Arrays;
import java.util.regex.Matcher;

import org.junit.Test;

public class TextRulesTest
{
    @Test
    public void patternReplacerFillsGroupsOrAsksItsHook()
    {
        // $3-$2-$1 reorders the groups for every match, and leading zeros are not added.
        assertEquals("2015-1-31 y 2016-2-1", new PatternReplacer("(\\d+)/(\\d+)/(\\d+)", "$3-$2-$1").replace("31/1/2015 y 1/2/2016"));
        // With no match, the input comes back unchanged.
        assertEquals("no dates", new PatternReplacer("\\d+", "#").replace("no dates"));
        // With a null replacement, the overridden getReplacement supplies the text for each match.
        PatternReplacer doubler = new PatternReplacer("\\d+", null)
        {
            @Override
            protected String getReplacement(Matcher m)
            {
                return m.group().equals("3") ? "$\\" : String.valueOf(2 * Integer.parseInt(m.group()));
            }
        };
        // The hook's "$\" appears literally, so a hook's result is not read as group references or
        // escapes.
        assertEquals("a 4, b $\\, c 20", doubler.replace("a 2, b 3, c 10"));
    }

    @Test
    public void truncationKeepsLimitsAndMarksCuts()
    {
        // The limit of 5 includes the ellipsis: four letters and the mark.
        assertEquals("abcd\u2026", IntParser.truncate("abcdefgh", 5, IntParser.ELLIPSIS));
        // Text within the limit gets no ellipsis.
        assertEquals("abc", IntParser.truncate("abc", 5, IntParser.ELLIPSIS));
        // The limit of 3 lines drops the fourth and marks the cut after the third, well within 180
        // characters.
        assertEquals("a\nb\nc\u2026", IntParser.truncateLines("a\nb\nc\nd", 180, IntParser.ELLIPSIS, 3));
        assertEquals("a\nb", IntParser.truncateLines("a\nb", 180, IntParser.ELLIPSIS, 3));
        // The no-break space is trimmed just like an ordinary space.
        assertEquals("x\ny", IntParser.trimLines(" x \n\u00a0y"));
        // Blank paragraphs are dropped, and no-break spaces at the edges are trimmed.
        assertEquals(Arrays.asList("uno", "dos"), Arrays.asList(Paragraphs.split("\u00a0uno \n\n  dos\u00a0\n\n \n")));
    }

    @Test
    public void parsingFallsBackWhereCallersExpect()
    {
        assertEquals(12, IntParser.parseInt(" 12 ", 0));
        // A trailing letter makes the whole text invalid, so the default 0 is returned.
        assertEquals(0, IntParser.parseInt("12a", 0));
        assertEquals("Caf\u00e9 & <b>", IntParser.unescape("Caf&#233; &amp; &lt;b&gt;"));
        assertEquals("\u00e9", IntParser.normalize("e\u0301"));
        // With true, the ligature ﬁ is also split into 'f' and 'i', as compatibility normalization
        // does.
        assertEquals("fi", IntParser.normalize("\ufb01", true));
    }
}
