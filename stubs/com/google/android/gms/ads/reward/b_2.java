package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.h;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAd under its shrunk name (AdMob, not served here):
 * a(listener) sets the listener, a(adUnitId, request) loads, a() shows. The video is the
 * interstitial stand-in; watching it to its close completes it and earns one reward.
 */
public class b_2 {
    private final h video;
    private c_2 listener;

    public b_2(Context context) {
        video = new h(context);
        video.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                if (listener != null) listener.a();
            }

            @Override
            public void b() {
                if (listener == null) return;
                listener.b();
                listener.c();
            }

            @Override
            public void c() {
                if (listener == null) return;
                listener.f();
                listener.a(new a_2("reward", 1));
                listener.d();
            }
        });
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(String adUnitId, com.google.android.gms.ads.c_2 request) {
        video.a(adUnitId);
        video.a(request);
    }

    public void a() {
        video.a();
    }
}
