package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b_2;

/**
 * Stand-in for Google Mobile Ads' MobileAds under its shrunk name (AdMob, not served here):
 * a(context) gives the one rewarded-video ad of the process.
 */
public final class i {
    private static b_2 rewardedVideoAd;

    private i() {
    }

    public static synchronized b_2 a(Context context) {
        if (rewardedVideoAd == null) rewardedVideoAd = new b_2(context);
        return rewardedVideoAd;
    }
}
