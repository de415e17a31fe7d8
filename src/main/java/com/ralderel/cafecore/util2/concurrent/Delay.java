/*
 * Chooses a pause length on each call, either fixed or uniform over an inclusive range, sleeps the
 * calling thread for that long and returns the planned length.
 */
package com.ralderel.cafecore.util2.concurrent;

import java.util.Random;

/**
 * A pause between repeated actions: a fixed time, or a random time between two bounds.
 */
public class Delay
{
    private final int minMillis;
    private final boolean fixed;
    private final int maxMillis;
    private final Random random = new Random();

    /**
     * @param fixed true to always pause minMillis, false for a uniform random time in
     *              [minMillis, maxMillis]
     */
    public Delay(int minMillis, boolean fixed, int maxMillis)
    {
        this.minMillis = minMillis;
        this.fixed = fixed;
        // A maxMillis below minMillis is raised to minMillis, so the random range is never empty.
        this.maxMillis = Math.max(minMillis, maxMillis);
    }

    /**
     * Sleeps; an interruption ends the pause early and stays flagged on the thread.
     *
     * @return the planned pause in milliseconds
     */
    public long pause()
    {
        // The bound is max - min + 1 so that maxMillis itself can be drawn; min 100 and max 300
        // give 100 to 300.
        long millis = fixed ? minMillis : minMillis + (long) random.nextInt(maxMillis - minMillis + 1);
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            // Setting the flag again lets the caller see the interruption after pause returns.
            Thread.currentThread().interrupt();
        }
        return millis;
    }
}
