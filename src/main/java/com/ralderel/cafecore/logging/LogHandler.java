/*
 * Base handler that filters records by level and turns each into a simple entry for a subclass to
 * show.
 */
package com.ralderel.cafecore.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A java.util.logging handler that hands every record at or above a level on as a
 * {@link LogEntry} with its message already formatted.
 */
public abstract class LogHandler extends Handler
{
    public static class LogEntry
    {
        public final Level level;
        public final String message;
        public final Throwable thrown;

        public LogEntry(Level level, String message, Throwable thrown)
        {
            this.level = level;
            this.message = message;
            this.thrown = thrown;
        }
    }

    /**
     * Used only for formatMessage, which fills in parameters and localization but adds no time or
     * source prefix.
     */
    private final Formatter messageFormatter = new SimpleFormatter();

    protected LogHandler(Level minPublishLevel)
    {
        // The handler's level is the threshold that isLoggable checks in publish.
        setLevel(minPublishLevel);
    }

    protected abstract void publishEntry(LogEntry entry);

    @Override
    public void publish(LogRecord record)
    {
        // isLoggable also applies any filter set on this handler.
        if (record != null && isLoggable(record))
        {
            publishEntry(new LogEntry(record.getLevel(), messageFormatter.formatMessage(record), record.getThrown()));
        }
    }

    /**
     * Entries are passed on at once, so there is nothing to flush or release.
     */
    @Override
    public void flush()
    {
    }

    @Override
    public void close()
    {
    }
}
