/*
 * Holds a fixed pair of ints set at construction; of uses 4 as the second value.
 */
package com.ralderel.cafecore.util;

public class IntPair
{
    private final int first;
    private final int second;

    public IntPair(int first, int second)
    {
        this.first = first;
        this.second = second;
    }
    
    public static IntPair of(int first)
    {
        return new IntPair(first, 4);
    }
}
