/*
 * Shows each log entry's message as a Toast, posted through the given Handler so the toast is
 * created on that handler's thread.
 */
package com.ralderel.cafedroid.logging;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ralderel.cafecore.logging.LogHandler;

import java.util.logging.Level;

public class ToastLogHandler extends LogHandler {
    private static final String TAG = "c";

    final Context context;
    final Handler handler;
    final int minLevel;
    final int toastLevel;

    public ToastLogHandler(final Context context,
                           final Handler handler,
                           final Level minPublishLevel,
                           final Level toastLevel) {
        super(minPublishLevel);
        this.context = context;
        this.handler = handler;
        this.minLevel = minPublishLevel.intValue();
        this.toastLevel = toastLevel.intValue();
    }

    @Override protected void publishEntry(final LogEntry record) {
        // Entries without a message are dropped before anything is posted.
        if ((null==record) || (null==record.message) ) { // integrity check
            return;
        }
        // Entries at or above toastLevel get the long duration: with toastLevel WARNING, a SEVERE
        // entry shows long and an INFO entry short.
        final int duration =
            (record.level.intValue() >= toastLevel)
                ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

        handler.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(context, record.message, duration).show();
            }
        });
    }
}
