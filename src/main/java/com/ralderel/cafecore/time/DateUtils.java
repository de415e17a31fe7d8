/*
 * Date helpers: building a Date from a 1-based month, describing the time between two Joda-Time
 * instants as a short locale-aware string, and writing or reading a date as four bytes in a
 * ByteBuffer. writeDate and readDate use the same byte order and both work in the default time
 * zone, so a date read back gives midnight of the written day.
 */
package com.ralderel.cafecore.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/**
 * some helper functions to deal with dates
 */
public class DateUtils 
{
	private static final GregorianCalendar calendar1900 = new GregorianCalendar(1900, Calendar.JANUARY, 1);
	/**
	 * Midnight on 1 January 1900 in the default time zone, taken once when the class loads.
	 */
	private static final Date epochDate = calendar1900.getTime();

	private static final WeakHashMap<Locale, ResourceBundle> bundleCache = new WeakHashMap<Locale, ResourceBundle>();

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Creates a new date using the year, month (1-12) and day (1-31) year.
	 *
	 * @param year the full year, eg: 2013.
	 * @param month the month, 1=initial month (January)
	 * @param day the day of the month
	 * @return a date object
	 */
	public static Date newDate(int year, int month, int day)
	{
		// Calendar months count from 0, so newDate(2013, 1, 5) passes JANUARY.
		return new GregorianCalendar(year, month -1, day).getTime();
	}

	public static String relativeTime(org.joda.time.DateTime begin, org.joda.time.DateTime end, Locale locale)
	{
		long delta = end.getMillis() - begin.getMillis();

		String result;
		
		// Seconds are truncated, so 59,999 ms gives "59 s"; a negative delta also falls in this
		// branch.
		if (delta < 60*1000) // 1min
		{
			result = delta/1000 + " s";
		}
		else if (delta < 60*60*1000) // 1h
		{
			result = delta/(60*1000L) + " min";
		}
		else if (delta < 24*60*60*1000) //1d
		{
			result = delta/(60*60*1000L) + " h";
		}
		else
		{
			// end is moved into begin's zone so both years are read in the same zone.
			int ended = end.withZone(begin.getZone()).getYear();
			int started = begin.getYear();
			if (started == ended)
			{
				// Strips year letters and commas from the locale's medium date pattern, then trims
				// leading and trailing separators; a pattern such as "MMM d, yyyy" becomes "MMM
				// d".
				String month = org.joda.time.format.DateTimeFormat.patternForStyle("M-", locale).replaceAll("[y,]+", "").replaceAll("^[\\s./-]+|[\\s/.-]+$", "").trim();
				result = begin.toString(org.joda.time.format.DateTimeFormat.forPattern(month).withLocale(locale));
			}
			else
			{
				result = begin.toString(org.joda.time.format.DateTimeFormat.forStyle("M-").withLocale(locale));
			}
		}
		
		return result;
	}
	
	public static void writeDate(java.util.Date date, java.nio.ByteBuffer buffer) 
	{
		if (date != null) 
		{
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			// Layout is a two-byte year, then the month as 1 to 12, then the day of month; a null
			// date writes nothing.
			short year = (short) gc.get(java.util.Calendar.YEAR);
			byte month = (byte) (gc.get(java.util.Calendar.MONTH) + 1);
			byte dayOfMonth = (byte) gc.get(java.util.Calendar.DAY_OF_MONTH);

			buffer.putShort(year);
			buffer.put(month);
			buffer.put(dayOfMonth);
		}
	}

	public static java.util.Date readDate(java.nio.ByteBuffer buffer) 
	{
		final java.util.Date date;

		if (buffer == null) 
		{
			date = null;
		} 
		else 
		{
			short year = buffer.getShort();
			// Converts the stored 1-based month back to Calendar's 0-based month.
			int month = buffer.get() - 1;
			byte dayOfMonth = buffer.get();

			GregorianCalendar gc = new GregorianCalendar(year, month, dayOfMonth);
			date = gc.getTime();
		}

		return date;
	}
}
