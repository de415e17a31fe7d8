/*
 * Wraps one Amazon AdLayout as a self-refreshing banner: the constructor loads once and starts a
 * daemon timer that reloads on the layout's UI thread each interval while the banner is loaded and
 * visible. The listener drives the shared loaded flag, clearing it while the ad is expanded and on
 * load failure. A failure also stops the timer and removes the layout, so a failed banner is not
 * retried. onDestroy and onConfigInvalid stop refreshing, and onConfigInvalid also detaches the
 * layout.
 */
package com.ralderel.cafedroid.ads.amazon;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.ralderel.cafedroid.ads.BannerAd;

import java.util.Timer;
import java.util.TimerTask;

public class AmazonBannerAd extends BannerAd{
    private static final String TAG = "b";
    /**
     * Daemon thread, so it does not keep the process alive; a cancelled Timer cannot be scheduled
     * again, so this single schedule is the instance's only refresh loop.
     */
    private final Timer timer = new Timer(TAG, true);
    /**
     * Starts true so the first tick refreshes unless a callback cleared it; listener callbacks
     * write it and the timer thread reads it, hence volatile.
     */
    private volatile boolean loaded = true;
    private final AdLayout adLayout;
    private final AdTargetingOptions targetingOptions;
    private final LinearLayout container;
    private final AdListener listener = new DefaultAdListener() {
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            if (debug) Log.v(TAG, "AdListener.onAdLoaded");
            loaded = true;
        }

        public void onAdFailedToLoad(Ad ad, AdError adError) {
            if (debug) Log.v(TAG, "AdListener.onAdFailedToLoad=" + adError.getMessage());
            // Non-network failures add 100 to the shared amazonBannerCount; network errors leave
            // it unchanged.
            if (adError.getCode() != AdError.ErrorCode.NETWORK_ERROR) {
                amazonBannerCount += 100;
            }

            // Clearing loaded and cancelling the timer ends refreshing for good before the layout
            // leaves the container.
            loaded = false;
            timer.purge();
            timer.cancel();
            container.removeView(adLayout);
        }

        @Override
        public void onAdExpanded(Ad ad) {
            if (debug) Log.v(TAG, "AdListener.onAdExpanded");
            // Refreshes are held off while the ad is expanded and resume after onAdCollapsed.
            loaded = false;
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            if (debug) Log.v(TAG, "AdListener.onAdCollapsed");
            loaded = true;
        }
    };

    public AmazonBannerAd(Context context, AdLayout adLayout, AdTargetingOptions targetingOptions,
                          LinearLayout container) {
        super(context);
        this.adLayout = adLayout;
        this.targetingOptions = targetingOptions;
        this.container = container;

        adLayout.setListener(listener);
        // The first load happens immediately. The timer starts after bannerRefreshInterval ms and
        // repeats at that period, so 30000 gives refreshes at 30 s, 60 s, and so on.
        loadAd();

        // periodic refresh while the banner is loaded and visible
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; the load itself is posted to the layout's UI thread.
                if (loaded && isVisible()) {
                    if (debug) Log.v(TAG, "explicit refresh ok");
                    adLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    });
                } else {
                    if (debug) Log.v(TAG, "explicit refresh denied (timer)");
                }
            }
        }, bannerRefreshInterval, bannerRefreshInterval);
    }

    private void loadAd() {
        if (debug) Log.v(TAG, "load()");
        adLayout.loadAd(targetingOptions);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void finalize() throws Throwable {
        loaded = false;
        timer.purge();
        timer.cancel();
        // Stops the timer before releasing the layout so no further tick can post a load to it.
        adLayout.destroy();
        super.finalize();
    }

    @Override
    protected void onConfigInvalid() {
        if (debug) Log.v(TAG, "dropBanner");

        timer.cancel();
        timer.purge();
        container.removeView(adLayout);
    }
}
