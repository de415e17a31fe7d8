/*
 * Formats a number with the unit of the largest divisor not above its magnitude; divisors must be
 * ascending, and flag bit 2 puts a space between number and symbol.
 */
package com.ralderel.cafecore.util2;

public class UnitFormatter
{
	protected final boolean bit0Flag;

	private final long[] divisors;
	private final String[] shortSymbols;
	protected final String separator;
	protected final String suffix;
	private final String[] longNames;

	public UnitFormatter(long[] divisors, String[] shortSymbols, String[] longNames, int bitFlags, String suffix)
	{
		this.divisors = divisors;
		this.shortSymbols = shortSymbols;
		this.longNames = longNames;

		this.bit0Flag = (bitFlags & 1) == 1;
		this.separator = (bitFlags & 2) == 2?" ":"";
		this.suffix = suffix;
	}

	public String format(long value, boolean rounded)
	{
		long abs = Math.abs(value);
		for (int i = divisors.length - 1; i >= 0; i--)
		{
			// With decimal divisors, 1500 gives 2 when rounded and 1 when truncated, so "2k" or
			// "1k".
			long v = rounded?Math.round((double)value / divisors[i]):(value / divisors[i]);
			if (abs >= divisors[i])
			{
				return v + separator + shortSymbols[i] + suffix;
			}
		}

		// Reached only when the magnitude is below the smallest divisor, such as 0 with a divisor
		// of 1.
		return value + separator + suffix;
	}
}
