/*
 * EventLogger that discards every event and user property, so callers can log without checking for
 * a backend.
 */
package com.ralderel.cafedroid.telemetry;

import android.os.Bundle;

class NullEventLogger extends EventLogger {
    @Override
    protected void logEvent(String name, Bundle params) {
        // do nothing
    }

    @Override
    public void setUserProperty(String key, String value) {
        // do nothing
    }
}
