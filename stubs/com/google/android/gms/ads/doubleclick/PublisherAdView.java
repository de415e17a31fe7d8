package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for Google Mobile Ads' PublisherAdView (doubleclick; not served here): the banner view that the Tappx stand-in places; it loads as the AdView stand-in does.
 */
public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
    }
}
