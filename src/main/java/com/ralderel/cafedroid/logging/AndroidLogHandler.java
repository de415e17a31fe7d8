/*
 * Sends each log entry to android.util.Log under the tag given at construction. The Log method is
 * picked from the entry's level, and the throwable is passed along when the entry has one. The
 * minimum publish level is handed to the LogHandler base class.
 */
package com.ralderel.cafedroid.logging;

import android.content.Context;
import android.util.Log;

import com.ralderel.cafecore.logging.LogHandler;

import java.util.logging.Level;

/**
 * Publishes log entries to android.util.Log under a fixed tag.
 */
public class AndroidLogHandler extends LogHandler {
    private final Object lock = new Object();

    /**
     * Thresholds are cached as ints and tested from the highest down with >=, so each Log method
     * covers a range: FINE (500) is below CONFIG (700) and lands in Log.v, while OFF is above
     * SEVERE and lands in Log.e.
     */
    private final int severeLevel = Level.SEVERE.intValue();
    private final int warningLevel = Level.WARNING.intValue();
    private final int infoLevel = Level.INFO.intValue();
    private final int configLevel = Level.CONFIG.intValue();
    private final int allLevel = Level.ALL.intValue();

    final String TAG;

    public AndroidLogHandler( final Context context,
                              final String TAG,
                              final Level minPublishLevel) {
        super(minPublishLevel);
        this.context = context;
        this.TAG = TAG;
    }

    @Override protected void publishEntry(final LogEntry record) {
        final int level = record.level.intValue();
        // Both branches use the same level ladder; only the throwable argument differs.
        if ( null == record.thrown ) {
            if (level >= severeLevel) {
                Log.e(TAG, record.message);
            } else if (level >= warningLevel) {
                Log.w(TAG, record.message);
            } else if (level >= infoLevel) {
                Log.i(TAG, record.message);
            } else if (level >= configLevel) {
                Log.d(TAG, record.message);
            } else if (level >= allLevel) {
                Log.v(TAG, record.message);
            }
        } else {
            if (level >= severeLevel) {
                Log.e(TAG, record.message, record.thrown);
            } else if (level >= warningLevel) {
                Log.w(TAG, record.message, record.thrown);
            } else if (level >= infoLevel) {
                Log.i(TAG, record.message, record.thrown);
            } else if (level >= configLevel) {
                Log.d(TAG, record.message, record.thrown);
            } else if (level >= allLevel) {
                Log.v(TAG, record.message, record.thrown);
            }
        }
    }

    final Context context;
}
