/*
 * Checks DateUtils.relativeTime with a fixed UTC start. Gaps under a day come out as whole
 * seconds, minutes or hours, and longer gaps as a date.
 */
package com.ralderel.cafecore.time;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

import java.util.Locale;

public class RelativeTimeTest
{
    @Test
    public void shortGapsInUnitsLongerOnesAsDates()
    {
        final DateTime begin = new DateTime(2020, 1, 5, 10, 0, DateTimeZone.UTC);
        // 59999 ms is truncated to 59 s and does not reach a minute.
        assertEquals("59 s", DateUtils.relativeTime(begin, begin.plusMillis(59_999), Locale.US));
        assertEquals("5 min", DateUtils.relativeTime(begin, begin.plusMinutes(5), Locale.US));
        assertEquals("23 h", DateUtils.relativeTime(begin, begin.plusHours(23), Locale.US));
        // A day or more: the month and day, with the year only when the two years differ.
        assertEquals("Jan 5", DateUtils.relativeTime(begin, begin.plusDays(3), Locale.US));
        // The date printed is the first argument's, 5 January 2020, with the year added because
        // the two instants fall in different years.
        assertEquals("Jan 5, 2020", DateUtils.relativeTime(begin, begin.plusYears(1), Locale.US));
    }
}
