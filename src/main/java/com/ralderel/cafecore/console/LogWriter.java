/*
 * Maps a screen's message kinds onto java.util.logging levels of one logger given at construction,
 * leaving routing to the logger's handlers.
 */
package com.ralderel.cafecore.console;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a screen's messages to a java.util.logging logger: notes at FINE, user information at
 * INFO, warnings at WARNING and errors at SEVERE. The handlers put on the logger decide where each
 * level shows (a log, a toast...).
 */
public class LogWriter
{
    private final Logger logger;

    public LogWriter(Logger logger)
    {
        this.logger = logger;
    }

    public void log(String message)
    {
        logger.log(Level.FINE, message);
    }

    public void logWarning(String message)
    {
        logger.log(Level.WARNING, message);
    }

    public void logError(String message, Throwable thrown)
    {
        // The throwable rides on the log record, so handlers can show its stack trace.
        logger.log(Level.SEVERE, message, thrown);
    }

    /**
     * A message the user should see.
     */
    public void info(String message)
    {
        logger.log(Level.INFO, message);
    }

    /**
     * A failure the user should see.
     */
    public void error(String message)
    {
        // Same level as logError but with no throwable; the two differ only in what the handler
        // receives.
        logger.log(Level.SEVERE, message);
    }
}
