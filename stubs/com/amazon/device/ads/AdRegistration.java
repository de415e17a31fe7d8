package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdRegistration (not served here): the app key that
 * every ad request needs, and the logging switch.
 */
public final class AdRegistration {
    static volatile String appKey;
    static volatile boolean logging;

    private AdRegistration() {
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** The failure of a request made without an app key, or null when one is set. */
    static AdError check() {
        return appKey == null || appKey.isEmpty()
                ? new AdError(AdError.ErrorCode.REQUEST_ERROR, "no application key registered")
                : null;
    }
}
