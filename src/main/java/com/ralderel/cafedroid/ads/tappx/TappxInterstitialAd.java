/*
 * Adapts a Tappx interstitial, keyed by the activity, to the InterstitialAd2 state machine. onLoad
 * passes the activity, the shared Tappx app id and the listener to
 * TAPPXAdInterstitial.ConfigureAndShow. The listener then moves state through Received,
 * Presenting, Presented, Dismissed, Failed and Leaved under the static LOCK shared by all
 * instances.
 */
package com.ralderel.cafedroid.ads.tappx;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.ads.InterstitialAd2;
import com.tappx.TAPPXAdInterstitial;

public class TappxInterstitialAd extends InterstitialAd2<Activity> {
    private static final String TAG = "c";
    private static final Object LOCK = new Object();

    public TappxInterstitialAd(final Activity activity, final Handler handler) {
        super(activity, handler);
    }

    final com.google.android.gms.ads.AdListener listener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            synchronized (LOCK) {
                state = AdState.Received;

                if (debug) Log.d(TAG, "onAdLoaded timeout=" + (showDeadline - System.nanoTime()) / 1000_000);
                // Unlike the Amazon adapter, showDeadline is only logged here; a loaded ad always
                // goes straight to Presenting.
                state = AdState.Presenting;
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            synchronized (LOCK) {
                state = AdState.Failed;
                if (debug) Log.d(TAG, "onAdFailedToLoad");
            }
        }

        @Override
        public void onAdClosed() {
            synchronized (LOCK) {
                state = AdState.Dismissed;
                if (debug) Log.d(TAG, "onAdClosed");
            }
        }

        @Override
        public void onAdOpened() {
            synchronized (LOCK) {
                state = AdState.Presented;
                if (debug) Log.d(TAG, "onAdOpened");
                lastShownCount = callCount;
                lastShownNanos = System.nanoTime();
                // Writes the same preference keys as the Amazon adapter, so both networks share
                // one last-shown record.
                prefs.edit().putLong("ads.interstitial.last.shown", callCount)
                        .putLong("ads.interstitial.last.nanos", lastShownNanos).apply();
            }
        }

        @Override
        public void onAdLeftApplication() {
            synchronized (LOCK) {
                // Leaving the app gets its own state, distinct from Dismissed, which only
                // onAdClosed sets.
                state = AdState.Leaved;
                if (debug) Log.d(TAG, "onAdLeftApplication");
            }
        }
    };

    @Override
    protected void onLoad() {
        TAPPXAdInterstitial.ConfigureAndShow(ad, AdManager.tappxAppId, listener);
    }

    @Override
    protected void onShow() {

    }
}
