package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (AdMob, not served here): the ad views of this
 * stand-in call these back as the SDK does. Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
