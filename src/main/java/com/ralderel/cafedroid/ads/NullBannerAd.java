/*
 * Stands in for a banner when Ads can't be created, so callers keep one BannerAd type without null
 * checks. It has no view, and its lifecycle calls only log when debug is set before passing on to
 * BannerAd.
 */
package com.ralderel.cafedroid.ads;

import android.util.Log;

/**
 * A NullObject pattern instance used to decrease nullity.
 */
public class NullBannerAd extends BannerAd
{
    private final String logTag = NullBannerAd.class.getSimpleName();
    
    public NullBannerAd()
    {
        super(null);
        if (debug) Log.v(logTag, "constructor");
    }

    @Override
    protected void onConfigInvalid()
    {
        // do nothing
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
    
    /**
     * Returns itself, so resolving a null banner still gives a usable BannerAd.
     */
    @Override
    public BannerAd resolve()
    {
        return this;
    }
}
