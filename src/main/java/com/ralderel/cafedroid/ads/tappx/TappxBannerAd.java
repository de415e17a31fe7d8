/*
 * Shows a Tappx banner in a container found by id and keeps it refreshed: the constructor
 * configures the first banner and starts a daemon timer that, each interval, posts a reconfigure
 * to the handler's thread while the banner is loaded, visible and not destroyed. Each configure
 * call receives the current view and returns the one kept in bannerView. The listener clears
 * loaded while the ad is opened, after the user leaves the app, and on failure, which also stops
 * the timer and removes the view. onPause, onResume and onDestroy forward to TAPPXAdBanner, and
 * onDestroy also nulls the view.
 */
package com.ralderel.cafedroid.ads.tappx;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ralderel.cafedroid.ads.BannerAd;
import com.tappx.TAPPXAdBanner;

import java.util.Timer;
import java.util.TimerTask;

public class TappxBannerAd extends BannerAd {
    private static final String TAG = "b";
    /**
     * Volatile because the timer thread reads it while the handler thread replaces it. It is null
     * before the first configure and after onDestroy.
     */
    volatile PublisherAdView bannerView = null;

    private final ViewGroup container;
    private final Handler handler;
    private final Timer timer = new Timer(TAG, true);
    /**
     * Starts true so the first tick refreshes unless a callback cleared it; listener callbacks
     * write it while the timer and handler threads read it.
     */
    private volatile boolean loaded = true;

    public TappxBannerAd(final Activity context, final int containerViewId, final Handler handler,
                         final boolean addFirst, final String appId) {
        super(context);

        // Used only to remove the view; the Tappx calls locate the container themselves through
        // containerViewId.
        this.container = (ViewGroup) context.findViewById(containerViewId);
        this.handler = handler;

        // position: 0 when added first, 1 otherwise
        bannerView = TAPPXAdBanner.ConfigureAndShowInLinearLayout(
                context, containerViewId, bannerView, appId, addFirst ? 0 : 1, false, listener);

        if (debug) Log.v(TAG, "explicit refresh (constructor)");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loaded && isVisible() && (bannerView != null)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread because onDestroy or a failure
                            // may have run between posting and running.
                            if (loaded && isVisible() && (bannerView != null)) {
                                if (debug) Log.v(TAG, "explicit refresh ok");
                                bannerView = TAPPXAdBanner.ConfigureAndShowInLinearLayout(context, containerViewId,
                                        bannerView,
                                        appId, addFirst ? 0 : 1, false, listener);
                            } else {
                                if (debug) Log.v(TAG, "explicit refresh denied (handler)");
                            }
                        }
                    });
                } else {
                    if (debug) Log.v(TAG, "explicit refresh denied (timer)");
                }
            }
        }, bannerRefreshInterval, bannerRefreshInterval);
    }

    private final com.google.android.gms.ads.AdListener listener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            if (debug) Log.v(TAG, "AdListener.onAdLoaded");
            loaded = true;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (debug) Log.v(TAG, "AdListener.onAdFailedToLoad=" + errorCode);
            // 2: network error
            if (errorCode != 2) {
                // Non-network failures add 100 to the shared tappxBannerCount; network errors
                // leave it unchanged.
                tappxBannerCount += 100;
            }

            loaded = false;
            timer.purge();
            timer.cancel();
            container.removeView(bannerView);
        }

        @Override
        public void onAdOpened() {
            if (debug) Log.v(TAG, "AdListener.onAdOpened");
            loaded = false;
        }

        @Override
        public void onAdClosed() {
            if (debug) Log.v(TAG, "AdListener.onAdClosed");
            loaded = true;
        }

        @Override
        public void onAdLeftApplication() {
            if (debug) Log.v(TAG, "AdListener.onAdLeftApplication");
            // Only onAdLoaded or onAdClosed set loaded back, so refreshes stay paused until one of
            // them fires.
            loaded = false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        TAPPXAdBanner.Pause(bannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        TAPPXAdBanner.Resume(bannerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer.purge();
        TAPPXAdBanner.Destroy(bannerView);
        // Nulling the view makes the timer, handler, finalize and onConfigInvalid checks skip it.
        bannerView = null;
    }

    @Override
    protected void finalize() throws Throwable {
        loaded = false;
        timer.purge();
        timer.cancel();

        if (bannerView != null) {
            // Destroy is posted so it runs on the handler's thread instead of the finalizer
            // thread; the runnable reads bannerView when it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TAPPXAdBanner.Destroy(bannerView);
                }
            });
        }

        super.finalize();
    }

    @Override
    protected void onConfigInvalid() {
        if (debug) Log.v(TAG, "dropBanner");

        timer.purge();
        timer.cancel();
        // A null check skips a banner that onDestroy has already destroyed.
        if (bannerView != null) {
            container.removeView(bannerView);
            TAPPXAdBanner.Destroy(bannerView);
        }
    }
}
