/*
 * Decides whether work should run, either because a subclass reports changed input or because the
 * configured interval has passed since the last run; create chooses a SHA, MD5 or Adler32 based
 * detector, in that order.
 */
package com.ralderel.cafecore.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Adler32;

public abstract class ChangeDetector {

    private final Object lock = new Object();
    private final long intervalNanos;
    private long lastFiredNanos;

    ChangeDetector(int cycletimeMillis) {
        // The long factor avoids int overflow: 3000 ms gives 3,000,000,000 ns.
        intervalNanos = 1_000_000L * cycletimeMillis;
    }

    public abstract boolean changed(String input);

    public final boolean shouldRun(String input) {
        synchronized (lock) {
            boolean execute = changed(input);
            long nowNanos = System.nanoTime();
            if (execute) {
                lastFiredNanos = nowNanos;
            } else if (intervalNanos > 0) {
                // With a 500 ms cycle, unchanged input still returns true once 500 ms have passed
                // since the last true result.
                if (nowNanos - lastFiredNanos >= intervalNanos) {
                    execute = true;
                    lastFiredNanos = nowNanos;
                }
            }
            return execute;
        }
    }

    public static ChangeDetector createDefault() {
        return ChangeDetector.create(0);
    }

    public static ChangeDetector create(int cycletimeMillis) {
        ChangeDetector d;

        d = createSha(cycletimeMillis);
        if (d == null) {
            d = createMd5(cycletimeMillis);
        }
        if (d == null) {
            d = createAdler32(cycletimeMillis);
        }

        return d;
    }

    public static ChangeDetector createAdler32(int cycletimeMillis) {
        // Adler32 comes from java.util.zip, so this last fallback needs no algorithm lookup.
        return new ChecksumFilter(new Adler32(), cycletimeMillis);
    }

    public static ChangeDetector createMd5(int cycletimeMillis) {
        try {
            return new DigestChangeDetector(MessageDigest.getInstance("MD5"), cycletimeMillis);
        } catch (NoSuchAlgorithmException ex) {
        }
        // Returning null when the algorithm is missing lets create fall through to the next
        // choice.
        return null;
    }

    public static ChangeDetector createSha(int cycletimeMillis) {
        try {
            return new DigestChangeDetector(MessageDigest.getInstance("SHA"), cycletimeMillis);
        } catch (NoSuchAlgorithmException ex) {
        }
        return null;
    }
}
