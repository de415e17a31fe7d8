/*
 * Push messaging seen as a device token plus topic subscriptions.
 */
package com.ralderel.cafedroid.telemetry;

public interface PushProvider {

    String getToken();
    void subscribe(String topic);
}
