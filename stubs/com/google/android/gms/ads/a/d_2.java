package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.e_2;

/**
 * Stand-in for Google Mobile Ads' PublisherAdView (doubleclick) under its shrunk name (not served
 * here): the banner view that the Tappx stand-in places; it loads as the AdView stand-in does.
 */
public class d_2 extends e_2 {
    public d_2(Context context) {
        super(context);
    }
}
