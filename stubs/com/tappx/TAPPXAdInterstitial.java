package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Stand-in for the Tappx SDK's TAPPXAdInterstitial (not served here): loads an interstitial (the
 * InterstitialAd stand-in) and shows it as soon as it has loaded, passing every callback on.
 */
public final class TAPPXAdInterstitial {
    private TAPPXAdInterstitial() {
    }

    public static InterstitialAd ConfigureAndShow(Activity activity, String appKey, final AdListener listener) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(appKey);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
        return interstitial;
    }
}
