package com.tappx;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.a.d_2;
import com.google.android.gms.ads.c_2;

/**
 * Stand-in for the Tappx SDK's TAPPXAdBanner (not served here): places a banner view (the
 * PublisherAdView stand-in) in the LinearLayout with the given id, first (position 0) or last, and
 * loads it; given the banner it placed before, it loads that one again.
 */
public final class TAPPXAdBanner {
    private TAPPXAdBanner() {
    }

    public static d_2 ConfigureAndShowInLinearLayout(Activity activity, int layoutId, d_2 banner,
                                                      String appKey, int position, boolean test,
                                                      AdListener listener) {
        if (banner == null) {
            final LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
            banner = new d_2(activity);
            banner.setAdUnitId(appKey);
            banner.setAdSize(com.google.android.gms.ads.d_2.a);
            if (position == 0) layout.addView(banner, 0);
            else layout.addView(banner);
        }
        banner.setAdListener(listener);
        banner.a(new c_2.a_2().a());
        return banner;
    }

    public static void Pause(d_2 banner) {
        if (banner != null) banner.c();
    }

    public static void Resume(d_2 banner) {
        if (banner != null) banner.b();
    }

    public static void Destroy(d_2 banner) {
        if (banner != null) banner.d();
    }
}
