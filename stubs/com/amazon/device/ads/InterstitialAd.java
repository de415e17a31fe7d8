package com.amazon.device.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the Amazon Mobile Ads SDK's InterstitialAd (not served here): loadAd() loads (it
 * fails without a registered app key), showAd() shows a loaded ad as a full-screen dialog; its
 * dismissal calls onAdDismissed. Callbacks come on the main thread.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new DefaultAdListener();
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns true and makes no request. Whether it loads depends only on the app key.
     */
    public boolean loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AdError error = AdRegistration.check();
                loaded = error == null;
                if (loaded) listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                else listener.onAdFailedToLoad(InterstitialAd.this, error);
            }
        });
        return true;
    }

    /** Shows a loaded ad once; false when there is none to show. */
    public boolean showAd() {
        if (!loaded) return false;
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final TextView text = new TextView(context);
        text.setText("Ad · " + AdRegistration.appKey);
        dialog.setContentView(text);
        text.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        return true;
    }
}
