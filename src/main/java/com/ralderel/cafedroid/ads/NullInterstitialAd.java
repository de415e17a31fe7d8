/*
 * Stands in for an interstitial when Ads can't be used, and both AdmobAds interstitial factories
 * return it on failure. Its null Ad and null handler make load and show return without effect. The
 * two combined calls are replaced so nothing is posted to the missing handler.
 */
package com.ralderel.cafedroid.ads;

import android.util.Log;

/**
 * A NullObject pattern instance used to decrease nullity.
 */
public class NullInterstitialAd extends InterstitialAd2
{
    private final String logTag = NullInterstitialAd.class.getSimpleName();
    
    public NullInterstitialAd()
    {
        // With a null ad, canShow always refuses and show returns at once.
        super(null,null);
    }
    
    /**
     * Not reached through load, since canShow refuses a null Ad.
     */
    @Override
    protected void onLoad()
    {
        if (debug) Log.v(logTag, "load");
        // nothing
    }
    
    @Override
    protected void onShow()
    {
        if (debug) Log.v(logTag, "show");
        // nothing
    }
    
    @Override
    public InterstitialAd2 loadAndShow(int frequency, int startAt, int period, int wait, int timeout)
    {
        if (debug) Log.v(logTag, "start");
        // nothing
        return this;
    }
    
    /**
     * Overridden because the base version posts to the handler, which is null here; this one
     * returns at once instead.
     */
    @Override
    public InterstitialAd2 loadAndShowLater(int frequency, int startAt, int period, int wait)
    {
        if (debug) Log.v(logTag, "start");
        // nothing
        return this;
    }
    
    @Override
    public void onPause()
    {
        if (debug) Log.v(logTag, "onPause");
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        if (debug) Log.v(logTag, "onResume");
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        if (debug) Log.v(logTag, "onDestroy");
        super.onDestroy();
    }
}
