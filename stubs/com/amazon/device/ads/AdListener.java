package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdListener (not served here): the callbacks of an ad.
 */
public interface AdListener {
    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
