package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (not served here): once started, an uncaught exception is logged as a
 * crash before the handler that was in place before takes it.
 */
public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // Only logs here; Crashlytics itself also stores the crash and sends a report.
                Log.e("Crashlytics", "crash in " + thread.getName(), throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            }
        });
    }
}
