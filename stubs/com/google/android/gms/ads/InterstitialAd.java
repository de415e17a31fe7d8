package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (AdMob, not served here): show() shows a loaded
 * ad as a full-screen dialog that a touch closes. Callbacks come on the main thread.
 */
public class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() {
    };
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        // Always loads here with no request, so onAdFailedToLoad is never called.
        // onAdLeftApplication is never called either, since the dialog has no link out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /** An ad that has not loaded is not shown; a shown ad is used up. */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) return;
                loaded = false;
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final TextView view = new TextView(context);
                view.setText("Ad · " + adUnitId);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(view);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        listener.onAdClosed();
                    }
                });
                dialog.show();
                listener.onAdOpened();
            }
        });
    }
}
