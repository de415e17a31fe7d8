/*
 * Adapts the Amazon InterstitialAd to the InterstitialAd2 state machine: onLoad attaches the
 * listener and starts a load, and the listener moves state through Received, Presenting,
 * Presented, Failed and Dismissed. A load that completes by showDeadline is shown at once; a later
 * one stays Received and is not shown. Every state change holds the static LOCK, which all
 * instances share.
 */
package com.ralderel.cafedroid.ads.amazon;

import android.os.Handler;
import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;

public class AmazonInterstitialAd extends InterstitialAd2<InterstitialAd> {
    private static final String TAG = "c";
    private static final Object LOCK = new Object();

    public AmazonInterstitialAd(InterstitialAd interstitialAd, Handler handler) {
        super(interstitialAd, handler);
    }

    final DefaultAdListener listener = new DefaultAdListener() {
        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            synchronized (LOCK) {
                state = AdState.Received;

                // Logs the milliseconds left before the deadline, e.g. 1_500_000_000 ns remaining
                // prints 1500; a negative value means the load arrived late.
                if (debug) Log.d(TAG, "onAdLoaded timeout=" + (showDeadline - System.nanoTime()) / 1000_000);
                if (System.nanoTime() <= showDeadline) {
                    AmazonInterstitialAd.this.ad.showAd();
                    state = AdState.Presenting;
                    // Marks the ad Presented right after showAd and stores callCount and the show
                    // time in preferences under the last-shown keys.
                    onAdOpenedFake();  //fake call
                } else {
                    if (debug) Log.w(TAG, "show late=" + "   " + System.nanoTime());
                }
            }
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError adError) {
            synchronized (LOCK) {
                state = AdState.Failed;
                if (debug) Log.d(TAG, "onAdFailedToLoad");
            }
        }

        @Override
        public void onAdExpanded(final Ad ad) {
            if (debug) Log.d(TAG, "onAdExpanded");
            super.onAdExpanded(ad);
        }

        @Override
        public void onAdCollapsed(final Ad ad) {
            if (debug) Log.d(TAG, "onAdCollapsed");
            super.onAdCollapsed(ad);
        }

        @Override
        public void onAdDismissed(final Ad ad) {
            synchronized (LOCK) {
                state = AdState.Dismissed;
                if (debug) Log.d(TAG, "onAdDismissed");
            }
        }

        // Records the show in both the inherited fields and preferences, so the last-shown count
        // and time persist across launches.
        public void onAdOpenedFake() {
            synchronized (LOCK) {
                state = AdState.Presented;
                if (debug) Log.d(TAG, "onAdOpenedFake");
                lastShownCount = callCount;
                lastShownNanos = System.nanoTime();
                prefs.edit()
                        .putLong("ads.interstitial.last.shown", callCount)
                        .putLong("ads.interstitial.last.nanos", lastShownNanos)
                        .apply();
            }
        }
    };

    @Override
    protected void onLoad() {
        // The listener is set before loadAd so callbacks from this load reach it.
        ad.setListener(listener);
        ad.loadAd();
    }

    @Override
    protected void onShow() {
        ad.showAd();
    }
}
