/*
 * Holds a boolean flag together with the time it was last set. setFlag stores the value and
 * restarts the window, isExpired compares the elapsed System.nanoTime against the duration, and
 * reset expires the flag at once. getFlag returns the value even after expiry, so expiry has to be
 * checked separately.
 */
package com.ralderel.cafecore.util2;

/**
 * A flag that stays valid for a duration after it is set; unset or reset, it is expired.
 */
public class Timeout
{
    private final long durationNanos;
    private long setAtNanos;
    private boolean valid = false;
    private boolean flag = false;

    private Timeout(int durationMillis)
    {
        // 1_000_000L makes the product a long, so 5000 ms gives 5e9 ns without int overflow.
        this.durationNanos = 1_000_000L * durationMillis;
    }

    public static Timeout create(int durationMillis)
    {
        return new Timeout(durationMillis);
    }

    public synchronized void reset()
    {
        valid = false;
    }

    public synchronized boolean isExpired()
    {
        // Measuring elapsed time by subtraction stays correct across nanoTime wraparound; at
        // exactly the duration, the flag counts as expired.
        return !valid || System.nanoTime() - setAtNanos >= durationNanos;
    }

    public synchronized boolean getFlag()
    {
        return flag;
    }

    /**
     * Stores the flag and starts the duration again.
     *
     * @return flag
     */
    public synchronized boolean setFlag(boolean flag)
    {
        this.flag = flag;
        this.valid = true;
        this.setAtNanos = System.nanoTime();
        return flag;
    }
}
