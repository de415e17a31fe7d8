/*
 * Subclasses supply persistence through readLong and writeLong. adjust reads the two stored clock
 * readings, overwrites them with the current ones, and shifts the given value by how far the nano
 * clock drifted from the wall clock in between. Every call moves the baseline, so each adjustment
 * covers only the time since the previous call.
 */
package com.ralderel.cafecore.util2;

/**
 * Keeps System.nanoTime() values valid across restarts: the store records, under its base key,
 * the nano clock and the wall clock of the last call, and moves a stored nano value by the
 * amount the nano clock jumped against the wall clock since then (after a reboot, for example).
 */
public abstract class LongStore
{
    private final String basePref;

    protected LongStore(String basePref)
    {
        this.basePref = basePref;
    }

    protected abstract long readLong(String pref);

    protected abstract void writeLong(String pref, long value);

    /**
     * @param nanoValue a System.nanoTime() based value saved earlier
     * @return the same instant on the current nano clock (0 stays 0)
     */
    public synchronized long adjust(long nanoValue)
    {
        final long nowNanos = System.nanoTime();
        final long nowMillis = System.currentTimeMillis();
        final long lastNanos = readLong(basePref + ".nanos");
        final long lastMillis = readLong(basePref + ".millis");
        writeLong(basePref + ".nanos", nowNanos);
        writeLong(basePref + ".millis", nowMillis);
        // When the stored millis read as 0 there is no baseline yet, so the value is returned as
        // is; the new baseline above is still written.
        if (lastMillis == 0 || nanoValue == 0)
        {
            return nanoValue;
        }
        // Example: 3000 ms of wall time passed, but the nano clock went back 2e9 ns; jump = -2e9 -
        // 3e9 = -5e9, so the value moves 5 s back.
        final long jump = (nowNanos - lastNanos) - (nowMillis - lastMillis) * 1_000_000L;
        return nanoValue + jump;
    }
}
