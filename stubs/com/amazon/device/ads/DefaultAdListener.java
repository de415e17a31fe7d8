package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's DefaultAdListener (not served here): every callback
 * does nothing unless overridden.
 */
public class DefaultAdListener implements AdListener {
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }
}
