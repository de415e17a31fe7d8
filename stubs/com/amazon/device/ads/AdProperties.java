package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdProperties (not served here): handed to onAdLoaded.
 */
public final class AdProperties {
    AdProperties() {
    }
}
