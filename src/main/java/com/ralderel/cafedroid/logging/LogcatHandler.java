/*
 * Bridges java.util.logging to Logcat. install swaps every handler on the root logger for one
 * shared LogcatHandler and sets the level of the named loggers. publish then shortens the logger
 * name into a tag, maps the level to an Android priority, formats the message with its parameters
 * and prints it. Failures while publishing are logged as warnings instead of reaching the caller.
 */
package com.ralderel.cafedroid.logging;

import android.util.Log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Routes java.util.logging records to android.util.Log.
 * <p/>
 * Install the handler and set the Logger level (SEVERE, WARNING, INFO) of the loggers you want to debug.
 * <p/>
 * <pre>
 * LogcatHandler.install(Level.INFO, "my.logger");
 *
 * Logger logger = Logger.getLogger("my.logger");
 * logger.info("this text will be displayed via android.util.Log.INFO");
 * </pre>
 */
public class LogcatHandler extends Handler {

    @Override public void close() {
    }

    @Override public void flush() {
    }

    @Override public void publish(LogRecord record) {
        if (!super.isLoggable(record)) {
            return;
        }
        try {
            String tag = record.getLoggerName();
            if (tag == null) {
                tag = "";
            } else {
                // Names over 23 characters keep only the part after the last dot if it fits, else
                // their last 23 characters; with no dot, lastIndexOf gives -1, the test measures
                // the whole name, and the tail is taken.
                if (tag.length() > 23) { // MAX length allowed by Log tags
                    int i = tag.lastIndexOf(".");
                    if (tag.length() - i - 1 <= 23) {
                        tag = tag.substring(i + 1);
                    } else {
                        tag = tag.substring(tag.length() - 23);
                    }
                }
            }
            int priority = toAndroidPriority(record.getLevel());
            // Android's per-tag level is only consulted when checkLoggable is set
            if (!checkLoggable || Log.isLoggable(tag, priority)) {
                String msg = "";
                final String body = record.getMessage();
                if (body != null) {
                    final Object[] params = record.getParameters();
                    // Parameters go through MessageFormat, so placeholders like {0} are filled; a
                    // null parameter array becomes the empty array.
                    msg = formatMessage(body, (null == params ? noArgs : params));
                }
                Throwable t = record.getThrown();
                msg = (null == t ? msg : msg + "\n" + Log.getStackTraceString(t));
                Log.println(priority, tag, msg);
            }
        } catch (Exception e) {
            Log.println(Log.WARN, LogcatHandler.class.getSimpleName(), e.toString());
        }
    }

    /**
     * If MessageFormat rejects the pattern, the raw body is returned and the error is logged at
     * verbose priority.
     */
    private static String formatMessage(String body, Object... params) {
        String ret = body;
        try {
            ret = MessageFormat.format(body, (null == params ? noArgs : params));
        } catch (Exception e) {
            Log.println(Log.VERBOSE, LogcatHandler.class.getSimpleName(), e.toString());
        }
        return ret;
    }

    private volatile static Handler[] savedHandlers;
    /**
     * Nothing in this class sets this, so it stays false and per-tag Android levels are not
     * checked.
     */
    private volatile static boolean checkLoggable;
    final static Object[] noArgs = new Object[0];
    private static final Object lock = new Object();
    private static final LogcatHandler instance = new LogcatHandler();

    /**
     * A second call stores the root's current handlers, which by then hold the shared instance
     * itself, so the array saved by the first call is overwritten.
     */
    public static void install(Level level, String... loggers) {
        synchronized (lock) {
            Logger root = LogManager.getLogManager().getLogger("");
            LogcatHandler.savedHandlers = root.getHandlers();
            for (Handler h : savedHandlers) {
                root.removeHandler(h);
            }
            root.addHandler(instance);
            for (String l : loggers) {
                Logger.getLogger(l).setLevel(level);
            }
        }
    }

    /**
     * Each level maps to the first bound it does not exceed: FINER (400) gives VERBOSE, INFO (800)
     * gives INFO, and anything above SEVERE, such as OFF, gives ASSERT.
     */
    static int toAndroidPriority(Level level) {
        final int i = level.intValue();
        if (i <= Level.FINE.intValue()) {
            return Log.VERBOSE;
        } else if (i <= Level.CONFIG.intValue()) {
            return Log.DEBUG;
        } else if (i <= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (i <= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (i <= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else {
            return Log.ASSERT;
        }
    }
}
