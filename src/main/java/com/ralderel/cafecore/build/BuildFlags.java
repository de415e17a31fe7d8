/*
 * Static build switches read once when the class loads.
 */
package com.ralderel.cafecore.build;

import java.util.logging.Level;

/**
 * Build-wide switches. Debug is on when the system property "cafecore.debug" is "true".
 */
public class BuildFlags
{
    /**
     * Boolean.getBoolean reads the system property at class load, so setting it later has no
     * effect.
     */
    private static final boolean debug = Boolean.getBoolean("cafecore.debug");

    public static boolean isDebug()
    {
        return debug;
    }

    /**
     * Whether messages of the level should be logged: all in a debug build, INFO and above
     * otherwise.
     */
    public static boolean isLoggable(Level level)
    {
        // Example: FINE passes only in a debug build, while WARNING always passes.
        return debug || level.intValue() >= Level.INFO.intValue();
    }
}
