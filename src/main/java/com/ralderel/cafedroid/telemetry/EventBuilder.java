/*
 * Collects the parameters of one named event in a Bundle and passes both to the EventLogger that
 * created it. The put methods return this for chaining, and nothing is logged until send is
 * called.
 */
package com.ralderel.cafedroid.telemetry;

import android.os.Bundle;

/**
 * Providers a mechanism to build a event to be logged.
 *
 * @see EventLogger
 */
public class EventBuilder {
    private final EventLogger logger;
    private final Bundle params;
    private final String name;

    /**
     * Package-private, so instances come from EventLogger.event.
     */
    EventBuilder(String name, EventLogger logger, Bundle params) {
        this.logger = logger;
        this.params = params;
        this.name = name;
    }

    public EventBuilder putBoolean(String key, boolean value) {
        params.putBoolean(key, value);
        return this;
    }

    public EventBuilder putString(String key, String value) {
        params.putString(key, value);
        return this;
    }

    public void send() {
        logger.logEvent(name, params);
    }
}
