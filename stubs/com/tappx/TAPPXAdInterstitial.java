package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

/**
 * Stand-in for the Tappx SDK's TAPPXAdInterstitial (not served here): loads an interstitial (the
 * InterstitialAd stand-in) and shows it as soon as it has loaded, passing every callback on.
 */
public final class TAPPXAdInterstitial {
    private TAPPXAdInterstitial() {
    }

    public static h ConfigureAndShow(Activity activity, String appKey, final AdListener listener) {
        final h interstitial = new h(activity);
        interstitial.a(appKey);
        interstitial.a(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
                interstitial.a();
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
        interstitial.a(new c_2.a_2().a());
        return interstitial;
    }
}
