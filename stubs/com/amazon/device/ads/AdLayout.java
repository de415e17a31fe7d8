package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdLayout (not served here): a plain banner view that
 * shows it is an ad. Loads may be asked from any thread; the listener is called back on the main
 * thread, and a load without a registered app key fails.
 */
public class AdLayout extends TextView implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new DefaultAdListener();
    private volatile boolean destroyed;

    public AdLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        // Makes no ad request. It fails only when no app key is registered and otherwise always
        // loads, whereas the SDK can also fail on network or no-fill errors.
        setTextColor(Color.DKGRAY);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(final AdTargetingOptions options) {
        if (destroyed) return false;
        if (AdRegistration.logging) Log.d("AmazonAds", "loadAd floor=" + options.floorPrice);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                final AdError error = AdRegistration.check();
                if (error != null) {
                    listener.onAdFailedToLoad(AdLayout.this, error);
                    return;
                }
                setText("Ad · " + AdRegistration.appKey);
                listener.onAdLoaded(AdLayout.this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
