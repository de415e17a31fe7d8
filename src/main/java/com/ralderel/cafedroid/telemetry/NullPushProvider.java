/*
 * PushProvider with no backend: getToken returns null and subscribe does nothing, so callers must
 * handle a null token.
 */
package com.ralderel.cafedroid.telemetry;

import com.ralderel.cafecore.logging.Logger2;

public class NullPushProvider implements PushProvider {
    private static final Logger2 log = Logger2.getLogger(NullPushProvider.class);

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void subscribe(String topic) {
        // no implementation
    }
}
