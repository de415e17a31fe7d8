/*
 * Factory for Tappx banners and interstitials that returns a null-object ad when the config check
 * fails, the Tappx rate for that format is zero, or construction throws. initSdk only records the
 * Tappx app id once per process; no SDK registration call is made here.
 */
package com.ralderel.cafedroid.ads.tappx;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.ads.BannerAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;
import com.ralderel.cafedroid.ads.NullBannerAd;
import com.ralderel.cafedroid.ads.NullInterstitialAd;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TappxAds extends AdManager {
    private static final String TAG = "a";

    private static volatile String appKey = null;

    private static void initSdk(final Activity context) {
        // Runs only while appKey is null and at least one Tappx rate is positive.
        if ((appKey == null) && ((tappxBannerRate + tappxInterstitialRate) > 0)) {
            loadConfig(context);
            appKey = tappxAppId;
        }
    }

    public static BannerAd addBannerToView(final Activity context, final int containerViewId, boolean addFirst) {
        if (checkConfig(context) && (tappxBannerRate > 0)) {
            try {
                initSdk(context);

                // Bound to the calling thread's Looper; the banner posts its refreshes and final
                // destroy to it.
                final Handler handler = new Handler();
                return new TappxBannerAd(context, containerViewId, handler, addFirst, tappxAppId);
            } catch (Exception ex) {
                Logger.getLogger(TappxAds.class.getName()).log(Level.SEVERE, "addAdView", ex);
            }
        }
        return new NullBannerAd();
    }

    public static InterstitialAd2 createInterstitial(final Activity context) {
        try {
            if (checkConfig(context) && (tappxInterstitialRate > 0)) {
                initSdk(context);

                final Handler handler = new Handler();
                return new TappxInterstitialAd(context, handler);
            }
        } catch (Exception ex) {
            Log.e(TAG, "addAdView", ex);
        }
        return new NullInterstitialAd();
    }
}
