/*
 * Wraps an AdView placed in a container. It removes the view again when a request fails or the
 * configuration becomes invalid. It also forwards pause, resume and destroy to the AdView before
 * BannerAd's own handling.
 */
package com.ralderel.cafedroid.ads.admob;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ralderel.cafedroid.ads.BannerAd;

public class AdmobBanner extends BannerAd
{
    private static final String logTag = "b";
    
    private final ViewGroup container;
    private final AdView adView;
    
    /**
     * Created before the constructor body runs, but it can only fire after the constructor
     * attaches it, and by then container and adView are set.
     */
    final AdListener listener = new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            if (debug) Log.v(logTag, "AdListener.onAdLoaded");
            super.onAdLoaded();
        }
        
        @Override
        public void onAdFailedToLoad(int i)
        {
            if (debug) Log.v(logTag, "AdListener.onAdFailedToLoad=" + i);
            
            // Every failure removes the view from its container so no blank slot stays in the
            // layout; only the counter penalty depends on the code.
            if (i != 2)
            {
                admobBannerCount += 100; // penalize banners on any error other than code 2
            }
            container.removeView(adView);
            super.onAdFailedToLoad(i);
        }
        
        @Override
        public void onAdClosed()
        {
            if (debug) Log.v(logTag, "AdListener.onAdClosed");
            super.onAdClosed();
        }
        
        @Override
        public void onAdLeftApplication()
        {
            if (debug) Log.v(logTag, "AdListener.onAdLeftApplication");
            super.onAdLeftApplication();
        }
        
        @Override
        public void onAdOpened()
        {
            if (debug) Log.v(logTag, "AdListener.onAdOpened");
            super.onAdOpened();
        }
    };

    /**
     * wraps an Admob AdView
     *
     * @param adView the wrapped view
     */
    public AdmobBanner(Context context, ViewGroup container, AdView adView)
    {
        super(context);
        this.container = container;
        this.adView = adView;
        this.adView.setAdListener(listener);
    }
    
    @Override
    protected void onConfigInvalid()
    {
        // Disables the view and takes it out of the container, the same removal that a failed
        // request does.
        if (debug) Log.v(logTag, "dropBanner");
        adView.setEnabled(false);
        container.removeView(adView);
    }

    @Override
    public void onPause()
    { 
        // The AdView is paused here, and resumed in onResume, before BannerAd handles the call.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        adView.destroy();
        super.onDestroy();
    }
}
