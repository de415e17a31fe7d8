package com.tappx;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Stand-in for the Tappx SDK's TAPPXAdBanner (not served here): places a banner view (the
 * PublisherAdView stand-in) in the LinearLayout with the given id, first (position 0) or last, and
 * loads it; given the banner it placed before, it loads that one again.
 */
public final class TAPPXAdBanner {
    private TAPPXAdBanner() {
    }

    public static PublisherAdView ConfigureAndShowInLinearLayout(Activity activity, int layoutId, PublisherAdView banner,
                                                      String appKey, int position, boolean test,
                                                      AdListener listener) {
        if (banner == null) {
            final LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
            banner = new PublisherAdView(activity);
            banner.setAdUnitId(appKey);
            banner.setAdSize(AdSize.BANNER);
            if (position == 0) layout.addView(banner, 0);
            else layout.addView(banner);
        }
        banner.setAdListener(listener);
        banner.loadAd(new AdRequest.Builder().build());
        return banner;
    }

    public static void Pause(PublisherAdView banner) {
        if (banner != null) banner.pause();
    }

    public static void Resume(PublisherAdView banner) {
        if (banner != null) banner.resume();
    }

    public static void Destroy(PublisherAdView banner) {
        if (banner != null) banner.destroy();
    }
}
