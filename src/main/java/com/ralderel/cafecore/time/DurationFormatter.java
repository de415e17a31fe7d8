package com.ralderel.cafecore.time;

import java.text.NumberFormat;

/**
 * duration formatter 
 */
public class DurationFormatter
{
	/**
	 * Ordered from largest to smallest; the final 0 marks the millisecond remainder.
	 */
	private final static int[] unitMillis = new int[]
	{
		// high to low value
		86_400_000, // day
		3_600_000, // hour
		60_000, // min
		1_000, // s
		0, // ms
	};

	private final static String[] unitNames = new String[]
	{
		"d", // day
		"h", // hour
		"m", // minutes
		"s", // seconds
		"ms", // millis
	};

	private static final NumberFormat plainFormat = NumberFormat.getIntegerInstance();
	private static final NumberFormat paddedFormat = NumberFormat.getIntegerInstance();

	static
	{
		plainFormat.setMinimumIntegerDigits(1);
		paddedFormat.setMinimumIntegerDigits(2);
	}

	private final int minUnits;
	private final int maxUnits;
	private final NumberFormat numberFormat;
	private final int precisionMillis;
	
	/**
	 * 
	 * @param minUnits the minimum number of units 
	 * @param maxUnits the maximum number of units
	 * @param paddedToTwoDigits pads all units to two digits (e.g: 5s will show as 05s)
	 * @param precisionMillis precision of the printed date in milliseconds
	 */
	public DurationFormatter(int minUnits, int maxUnits, boolean paddedToTwoDigits, int precisionMillis)
	{
		this.minUnits = minUnits;
		this.maxUnits = maxUnits;
		
		this.numberFormat = paddedToTwoDigits?paddedFormat:plainFormat;
		
		this.precisionMillis = precisionMillis;
	}

	/**
	 * 
	 * @param minUnits the minimum number of units 
	 * @param maxUnits the maximum number of units
	 */
	public DurationFormatter(int minUnits, int maxUnits)
	{
		this(minUnits, maxUnits, false, 0);
	}

	/**
	 * 
	 * @param minUnits the minimum number of units 
	 */
	public DurationFormatter(int minUnits)
	{
		this(minUnits, 4);
	}

	public DurationFormatter()
	{
		this(1);
	}
	
	/**
	 * format the duration time in ms in a readable format.
	 * @param ms time in ms to be formatted
	 * @return the formatted time with the d+h+m+s+ms
	 */
	public String format(long ms)
	{
		int min = unitMillis.length - 1;
		int max = 0;
		
		long r;
		// Rounds down to the precision, e.g. precision 1000 turns 61,500 into 61,000.
		final long value = precisionMillis>0?(ms-ms%precisionMillis):ms;
		final long[] units = new long[unitMillis.length];
		long next = value;
		// Stops at the first unit finer than the precision, so those slots stay 0; with precision
		// 0 all five units are filled.
		for (int i = 0; i < unitMillis.length && precisionMillis <=unitMillis[i]; i++)
		{
			if (unitMillis[i] > 0)
			{
				r = next / unitMillis[i];
				next %= unitMillis[i];
			}
			else
			{
				// basic unit
				r = next;
			}
			
			units[i] = r;
			
			// min and max bound the non-zero units; for a zero duration min stays 4 and max stays
			// 0.
			if (r>0)
			{
				min = Math.min(min, i);
				max = Math.max(max, i);
			}
		}
		
		// Drops the finest units until at most maxUnits remain.
		while(max-min+1 > maxUnits && max>min)
		{
			max--;
		}

		// Widens toward finer units first, but not below the precision, then toward coarser ones.
		// format(0) with defaults gives "0ms"; format(61_500) gives "1m1s500ms".
		while(max-min+1 < minUnits && max < unitMillis.length-1 && precisionMillis < unitMillis[max])
		{
			max++;
		}

		while(max-min+1 < minUnits && min>0)
		{
			min--;
		}

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < unitMillis.length; i++)
		{
			if (i >= min && i <= max)
			{
				sb.append(numberFormat.format(units[i]));
				sb.append(unitNames[i]);
			}
		}

		return sb.toString();
	}
}
