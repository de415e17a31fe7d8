/*
 * Scans text for dates in four written forms: ISO, numeric, day-month and month-day. Each form is
 * a regex, and the forms table maps its groups to year, month and day. parse tries the forms in
 * turn and keeps the accepted match that starts earliest in the text. build checks the month, the
 * day against that month's length, and the floor/ceil range; when it rejects a match, the scan
 * moves on to the same form's next match. Month names become numbers through their first three
 * letters.
 */
package com.ralderel.cafecore.util2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the first calendar date written in a text: 2015-01-31, 31/01/2015, "31 de enero de 2015",
 * "31 January 2015" or "January 31, 2015" (Spanish and English month names).
 */
public class DateParser
{
    /**
     * Matches a three-letter Spanish or English month stem, then any letters including accented
     * vowels, then an optional dot, so "enero", "Sept." and "agosto" all match.
     */
    private static final String MONTHS = "(ene|jan|feb|mar|abr|apr|may|jun|jul|ago|aug|sep|oct|nov|dic|dec)[a-z\u00e1\u00e9\u00ed\u00f3\u00fa]*\\.?";
    private static final Pattern ISO = Pattern.compile("\\b(\\d{4})-(\\d{1,2})-(\\d{1,2})\\b");
    private static final Pattern NUMERIC = Pattern.compile("\\b(\\d{1,2})[/.-](\\d{1,2})[/.-](\\d{4})\\b");
    private static final Pattern DAY_MONTH = Pattern.compile("(?i)\\b(\\d{1,2})\\s+(?:de\\s+)?" + MONTHS + ",?\\s+(?:de\\s+|del\\s+)?(\\d{4})\\b");
    private static final Pattern MONTH_DAY = Pattern.compile("(?i)\\b" + MONTHS + "\\s+(\\d{1,2}),?\\s+(\\d{4})\\b");

    private final Date floor;
    private final Date ceil;
    private final boolean dayFirst;

    /**
     * @param floor    earliest date accepted
     * @param ceil     latest date accepted
     * @param dayFirst whether 01/02/2015 is the 1st of February (else January 2nd)
     */
    public DateParser(Date floor, Date ceil, boolean dayFirst)
    {
        this.floor = floor;
        this.ceil = ceil;
        this.dayFirst = dayFirst;
    }

    /**
     * @return the first valid date in range found in the text (local midnight), or null
     */
    public Date parse(String text)
    {
        if (text == null) return null;
        Date best = null;
        // Start of the best match so far. Later forms only look at matches beginning before it, so
        // the earliest date in the text wins whichever form found it.
        int bestAt = Integer.MAX_VALUE;
        // pattern, then the groups of year, month and day
        Object[][] forms = {
                {ISO, 1, 2, 3},
                {NUMERIC, 3, dayFirst ? 2 : 1, dayFirst ? 1 : 2},
                {DAY_MONTH, 3, 2, 1},
                {MONTH_DAY, 3, 1, 2},
        };
        for (Object[] form : forms)
        {
            Matcher m = ((Pattern) form[0]).matcher(text);
            // A match rejected by build does not end the search. The first accepted match ends
            // this form's loop, since its later matches start further right.
            while (m.find() && m.start() < bestAt)
            {
                String month = m.group((Integer) form[2]);
                // A numeric month group passes through unchanged; a named month becomes "1".."12",
                // or "0", which build rejects.
                Date d = build(m.group((Integer) form[1]), Character.isDigit(month.charAt(0)) ? month : month(month),
                        m.group((Integer) form[3]));
                if (d != null)
                {
                    best = d;
                    bestAt = m.start();
                    break;
                }
            }
        }
        return best;
    }

    private static String month(String name)
    {
        // Only the first three letters matter, and MONTHS guarantees there are at least three.
        // Root-locale lower-casing lets case-insensitive matches such as "ENE" map.
        String key = name.substring(0, 3).toLowerCase(Locale.ROOT);
        String[] months = {"ene jan", "feb", "mar", "abr apr", "may", "jun", "jul", "ago aug", "sep", "oct", "nov", "dic dec"};
        for (int i = 0; i < months.length; i++)
        {
            if (months[i].contains(key)) return String.valueOf(i + 1);
        }
        return "0";
    }

    private Date build(String year, String month, String day)
    {
        // Groups hold at most four digits, so parseInt cannot overflow here.
        int y = Integer.parseInt(year), mo = Integer.parseInt(month), d = Integer.parseInt(day);
        if (mo < 1 || mo > 12 || d < 1) return null;
        GregorianCalendar cal = new GregorianCalendar(y, mo - 1, 1);
        // Checked against the real month length: 29/02/2015 fails because February 2015 has 28
        // days, while 29/02/2016 passes.
        if (d > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
        cal.set(Calendar.DAY_OF_MONTH, d);
        Date date = cal.getTime();
        // A null bound is open; a date equal to floor or ceil is accepted.
        if ((floor != null && date.before(floor)) || (ceil != null && date.after(ceil))) return null;
        return date;
    }
}
