/*
 * Holds two values in public final fields; it has no equals or hashCode, so pairs compare by
 * identity.
 */
package com.ralderel.cafecore.util2;

/**
 * Two values held together.
 */
public class Pair<A, B>
{
    public final A first;
    public final B second;

    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * The first value of a pair that may be null.
     */
    public static <A> A firstOf(Pair<A, ?> pair)
    {
        return pair != null ? pair.first : null;
    }
}
