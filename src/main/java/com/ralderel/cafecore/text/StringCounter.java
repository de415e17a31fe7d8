/*
 * Abstract base for counters that return successive number strings for a symbol. Subclasses read
 * the signed flag and the separator, while the private width is used only by padToWidth; both
 * factory methods return a DecimalCounter.
 */
package com.ralderel.cafecore.text;

public abstract class StringCounter
{
    final boolean signed;
    private final int width;
    final char separator;

    StringCounter(int width, boolean signed, char separator)
    {
        this.width = width;
        this.signed = signed;
        this.separator = separator;
    }

    public static StringCounter getDecimalInstance(int width, boolean signed)
    {
        return new DecimalCounter(width, signed);
    }

    public static StringCounter getDecimalInstance()
    {
        // Width 0 means padToWidth never adds zeros; signed is true.
        return new DecimalCounter(0, true);
    }

    public abstract String next(String symbol);

    protected String padToWidth(String number)
    {
        // Example: with width 4, "7" becomes "0007"; a string already at or beyond the width is
        // returned as is, never truncated.
        if (number.length() < width)
        {
            // complete with leading zeros
            StringBuilder sb = new StringBuilder(number);
            while (sb.length() < width)
            {
                sb.insert(0, "0");
            }
            number = sb.toString();
        }
        return number;
    }
}
