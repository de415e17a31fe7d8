/*
 * Checks that MorseCode turns text into an int array of alternating silence and tone durations in
 * milliseconds. The array starts and ends with a zero silence. It also checks that a second speed
 * given to the constructor stretches only the gaps.
 */
package com.ralderel.cafecore.text;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MorseCodeTest
{
    @Test
    public void patternAlternatesSilenceAndToneAtTheDotUnitOfItsSpeed()
    {
        // 12 wpm: a dot lasts 100 ms, a dash 300 ms, a letter gap 300 ms, a word gap 700 ms.
        MorseCode morse = new MorseCode();
        // E is one dot and T one dash: leading silence 0, E's tone 100, letter gap 300, T's tone
        // 300, trailing 0.
        assertArrayEquals(new int[] {0, 100, 300, 300, 0}, morse.pattern("ET"));
        // A is dot-gap-dash (100, 100, 300), the double space becomes a single 700 word gap, and
        // lowercase t is accepted.
        assertArrayEquals(new int[] {0, 100, 100, 300, 700, 300, 0}, morse.pattern("A  t"));
        // With true, a word gap follows the last letter before the closing 0.
        assertArrayEquals(new int[] {0, 100, 700, 0}, morse.pattern("E", true));
        // Empty text still yields the opening and closing silences.
        assertArrayEquals(new int[] {0, 0}, morse.pattern(""));
    }

    @Test
    public void farnsworthTimingStretchesOnlyTheGaps()
    {
        // 20 wpm tones (60 ms a dot) with letter gaps at an effective 10 wpm.
        // Gap unit (6000 - 31 * 60) / 19 = 217 ms.
        assertArrayEquals(new int[] {0, 60, 3 * 217, 60, 0}, new MorseCode(20, 10).pattern("EE"));
    }
}
