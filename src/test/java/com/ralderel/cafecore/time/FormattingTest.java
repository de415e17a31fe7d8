/*
 * Checks DurationFormatter, which writes a millisecond count from its largest unit downward, and
 * SizeFormatter, which scales a size by binary or decimal factors with optional rounding.
 */
package com.ralderel.cafecore.time;

import static org.junit.Assert.assertEquals;

import com.ralderel.cafecore.util2.SizeFormatter;

import org.junit.Test;

public class FormattingTest
{
    @Test
    public void durationsShowTheirLargestUnitsDownToThePrecision()
    {
        // 61500 ms is 1 minute, 1 second and 500 ms, and no zero units are printed.
        assertEquals("1m1s500ms", new DurationFormatter().format(61_500));
        assertEquals("0ms", new DurationFormatter().format(0));
        // 90061000 ms is 1d 1h 1m 1s; with these arguments only the two largest units are shown.
        assertEquals("1d1h", new DurationFormatter(1, 2).format(90_061_000));
        // These arguments give two-digit fields and stop at seconds, so the 500 ms are dropped.
        assertEquals("01m01s", new DurationFormatter(1, 4, true, 1000).format(61_500));
    }

    @Test
    public void sizesUseBinaryOrDecimalFactors()
    {
        // 1536 is 1.5 KiB: true rounds it up to 2, and false in the next case truncates it to 1.
        assertEquals("2 KiB", SizeFormatter.binary(2 | 1024, "B").format(1536, true));
        assertEquals("1 KiB", SizeFormatter.binary(2 | 1024, "B").format(1536, false));
        assertEquals("1k", SizeFormatter.decimal().format(1500, false));
        // Below 1024, the value stays in the base unit.
        assertEquals("512 B", SizeFormatter.binary(2 | 1024, "B").format(512, false));
    }
}
