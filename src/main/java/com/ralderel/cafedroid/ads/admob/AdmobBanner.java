package com.ralderel.cafedroid.ads.admob;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.e_2;
import com.ralderel.cafedroid.ads.BannerAd;

public class AdmobBanner extends BannerAd
{
    private static final String logTag2 = "b";
    
    private final ViewGroup container;
    private final e_2 adView;
    
    /**
     * This is registered on the view in the constructor.
     */
    final a_2 listener = new a_2()
    {
        @Override
        public void a()
        {
            if (debug) Log.v(logTag2, "AdListener.onAdLoaded");
            super.a();
        }
        
        @Override
        public void a(int i)
        {
            if (debug) Log.v(logTag2, "AdListener.onAdFailedToLoad=" + i);
            
            // Any failure removes the view from its container, and every code except 2 also adds
            // 100 to admobBannerCount.
            if (i != 2)
            {
                admobBannerCount += 100; // penalize banners on any error other than code 2
            }
            container.removeView(adView);
            super.a(i);
        }
        
        @Override
        public void c()
        {
            if (debug) Log.v(logTag2, "AdListener.onAdClosed");
            super.c();
        }
        
        @Override
        public void d()
        {
            if (debug) Log.v(logTag2, "AdListener.onAdLeftApplication");
            super.d();
        }
        
        @Override
        public void b()
        {
            if (debug) Log.v(logTag2, "AdListener.onAdOpened");
            super.b();
        }
    };

    /**
     * wraps an Admob AdView
     *
     * @param adView the wrapped view
     */
    public AdmobBanner(Context context, ViewGroup container, e_2 adView)
    {
        super(context);
        this.container = container;
        this.adView = adView;
        this.adView.setAdListener(listener);
    }
    
    @Override
    protected void onConfigInvalid()
    {
        if (debug) Log.v(logTag2, "dropBanner");
        // The view is disabled and detached, but it is not destroyed here.
        adView.setEnabled(false);
        container.removeView(adView);
    }

    @Override
    public void onPause2()
    { 
        // Each lifecycle call reaches the view before the base class.
        adView.c();
        super.onPause2();
    }

    @Override
    public void onResume2()
    {
        adView.b();
        super.onResume2();
    }

    @Override
    public void onDestroy2()
    {
        adView.d();
        super.onDestroy2();
    }
}
