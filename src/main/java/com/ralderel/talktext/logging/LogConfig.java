/*
 * Pairs a fixed java.util.logging level with a fixed flag that switches logging on or off.
 */
package com.ralderel.talktext.logging;

import java.util.logging.Level;

public class LogConfig {
    public final Level level;
    public final boolean enabled;

    public LogConfig(Level level, boolean enabled) {
        this.level = level;
        this.enabled = enabled;
    }
}
