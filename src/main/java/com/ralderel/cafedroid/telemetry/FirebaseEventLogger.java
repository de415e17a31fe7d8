/*
 * EventLogger backed by FirebaseAnalytics; event names, parameters and user properties are passed
 * through unchanged.
 */
package com.ralderel.cafedroid.telemetry;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseEventLogger extends EventLogger {
    private final FirebaseAnalytics analytics;

    FirebaseEventLogger(Context context) {
        // The analytics instance is obtained from the application context, so an Activity passed
        // in is not handed to FirebaseAnalytics.
        final Context appContext = context.getApplicationContext();
        analytics = FirebaseAnalytics.getInstance(appContext);
    }

    @Override
    protected void logEvent(String name, Bundle params) {
        analytics.logEvent(name, params);
    }

    @Override
    public void setUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }
}
