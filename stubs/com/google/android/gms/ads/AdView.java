package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' AdView (AdMob, not served here): a plain view that shows it is
 * an ad; the listener is called back on the main thread as the SDK does.
 */
public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener = new AdListener() {
    };
    private volatile boolean destroyed;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        final float density = getResources().getDisplayMetrics().density;
        final int screenDp = (int) (getResources().getDisplayMetrics().heightPixels / density);
        setMinHeight((int) (adSize.heightDp(screenDp) * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The ad unit and size must be set first, as the SDK demands. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        // Every load succeeds here with no network request, so onAdFailedToLoad and onAdOpened are
        // never called; in the SDK, a load can fail for lack of fill or network.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                setText("Ad · " + adUnitId);
                listener.onAdLoaded();
            }
        });
    }

    public void resume() {
        setEnabled(true);
    }

    public void pause() {
        setEnabled(false);
    }

    /** No callback arrives afterwards. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        setText(null);
    }
}
