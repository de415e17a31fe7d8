/*
 * Numbers each symbol on its own, starting at 1, keeping the last count per symbol in a map. next
 * is synchronized, so reading and storing a count happen together and two calls never get the same
 * number. The result is the symbol, the '-' separator given to StringCounter, '+' when signed, and
 * the count padded by padToWidth.
 */
package com.ralderel.cafecore.text;

import java.util.HashMap;

/**
 * Counts each symbol on its own: next("p") gives "p-1", then "p-2", with the number padded to the
 * width and, when signed, written with its "+" sign.
 */
class DecimalCounter extends StringCounter
{
    private final HashMap<String, Integer> counts = new HashMap<>();

    DecimalCounter(int width, boolean signed)
    {
        super(width, signed, '-');
    }

    @Override
    public synchronized String next(String symbol)
    {
        final int count = counts.getOrDefault(symbol, 0) + 1;
        counts.put(symbol, count);
        return symbol + separator + (signed ? "+" : "") + padToWidth(Integer.toString(count));
    }
}
