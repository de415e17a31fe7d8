/*
 * Process-wide step timer with one instance made at class load; every trace measures from that
 * moment.
 */
package com.ralderel.cafecore.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records named steps with the milliseconds elapsed since the tracer started, to find slow spots
 * (in a start-up, for example). Steps are logged at FINE to the logger "trace".
 */
public class Tracer
{
    private static final Tracer instance = new Tracer();

    private final Logger logger = Logger.getLogger("trace");
    private final long startNanos = System.nanoTime();

    public static Tracer getInstance()
    {
        return instance;
    }

    public void trace(String step)
    {
        // Checked first so the message string is only built when FINE is enabled.
        if (logger.isLoggable(Level.FINE))
        {
            // Integer division truncates, so 1,999,999 ns shows as 1ms.
            logger.fine(step + " @" + (System.nanoTime() - startNanos) / 1_000_000L + "ms");
        }
    }

    /**
     * A step with a number (a counter or a sub-step).
     */
    public void trace(String step, int value)
    {
        // E.g. trace("load", 3) records "load.3".
        trace(step + "." + value);
    }
}
