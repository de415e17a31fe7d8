/*
 * Drives an SDK InterstitialAd through the InterstitialAd2 states. onLoad runs on the handler,
 * sends a request and attaches the listener. The listener's callbacks then move the state, present
 * the Ad at once if show's deadline is still open, and record each opening in the shared counters
 * that canShow reads.
 */
package com.ralderel.cafedroid.ads.admob;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;

public class AdmobInterstitial extends InterstitialAd2<InterstitialAd>
{
    private static final String logTag = "c";
    /**
     * The callbacks lock this rather than the base lock, so they do not wait on a load or show
     * in progress.
     */
    private final Object callbackLock = new Object();
    
    final AdListener listener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            synchronized (callbackLock)
            {
                // Example: show(3000) at time t sets the deadline to t plus 3 s. An Ad arriving at
                // t plus 2 s is shown here, while one arriving at t plus 4 s waits for a later
                // show. With no show call, canShow has left the deadline at 0, and
                // loadAndShowLater's maximum wait puts it about 24.8 days ahead.
                state = AdState.Received;
                if (debug) Log.d(logTag, "onAdLoaded timeout="+ (showDeadline-System.nanoTime())/1000000L);
                
                // The Ad is presented at once only while the deadline set by show has not passed.
                // Otherwise it stays Received until a later show.
                if (System.nanoTime() <= showDeadline)
                {
                    ad.show();
                    state = AdState.Presenting;
                }
                else
                {
                    if (debug) Log.w(logTag, "show late=   " + System.nanoTime());
                }
            }
        }
        
        @Override
        public void onAdFailedToLoad(int i)
        {
            synchronized (callbackLock)
            {
                // canShow and show both refuse Failed, so this instance stays in that state.
                state = AdState.Failed;
                if (debug) Log.d(logTag, "onAdFailedToLoad");
            }
        }
        
        @Override
        public void onAdClosed()
        {
            synchronized (callbackLock)
            {
                // canShow accepts Dismissed and Leaved, so this same instance can be loaded again.
                state = AdState.Dismissed;
                if (debug) Log.d(logTag, "onAdClosed");
            }
        }
        
        @Override
        public void onAdOpened()
        {
            synchronized (callbackLock)
            {
                state = AdState.Presented;
                if (debug) Log.d(logTag, "onAdOpened");
                // canShow's period and wait checks compare against these values, saved under the
                // keys it falls back to when the static fields are zero. Example: if the Ad opens
                // at callCount 12 with period 5, the next load is accepted from callCount 17.
                InterstitialAd2.lastShownCount = InterstitialAd2.callCount;
                InterstitialAd2.lastShownNanos = System.nanoTime();
                prefs.edit()
                     .putLong("ads.interstitial.last.shown", callCount)
                     .putLong("ads.interstitial.last.nanos", lastShownNanos)
                     .apply();
            }
        }
        
        @Override
        public void onAdLeftApplication()
        {
            synchronized (callbackLock)
            {
                state = AdState.Leaved;
                if (debug) Log.d(logTag, "onAdLeftApplication");
                
            }
        }
    };
    
    public AdmobInterstitial(InterstitialAd ad, Handler handler)
    {
        super(ad, handler);
    }
    
    @Override
    protected void onLoad()
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String id : testDevices)
        {
            builder.addTestDevice(id);
        }
        AdRequest request = builder.build();
        ad.loadAd(request);
        ad.setAdListener(listener);
    }
    
    @Override
    protected void onShow()
    {
        // Called by show only while the state is Received, under the base lock.
        ad.show();
    }
}
