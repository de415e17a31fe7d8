package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's Ad (not served here): what a listener is told about.
 */
public interface Ad {
}
