package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMobAdapter (not served here): only its class names the
 * network whose extras an ad request carries.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
