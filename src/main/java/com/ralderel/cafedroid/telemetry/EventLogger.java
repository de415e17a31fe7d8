package com.ralderel.cafedroid.telemetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stateless class to send event metrics.
 */
public abstract class EventLogger {

    /**
     * Creates a new event to be logged.
     * You have to call {@link EventBuilder#send()} to actually log the event.
     *
     * @see EventBuilder
     */
    public final EventBuilder event(String name, String... categories) {
        // Categories are appended with underscores: event("tap", "menu", "share") gives
        // "tap_menu_share".
        if (categories.length > 0) {
            StringBuilder builder = new StringBuilder(name);
            for (String category : categories) {
                builder.append('_').append(category);
            }
            name = builder.toString();
        }

        // An over-long name is only logged, and the event is still built under that name.
        if (name.length() > 40) {
            Log.e(EventLogger.class.getSimpleName(), name + " is too long >40");
        }
        return new EventBuilder(name, this, new Bundle());
    }

    /**
     * A "purchase" event of the product with its prices, joined by commas.
     */
    public final EventBuilder purchase(String sku, String... prices) {
        return event("purchase").putString("item_id", sku).putString("price", TextUtils.join(",", prices));
    }

    /**
     * Log event using the backend.
     */
    protected abstract void logEvent(String name, Bundle params);


    public abstract void setUserProperty(String key, String value);
}
