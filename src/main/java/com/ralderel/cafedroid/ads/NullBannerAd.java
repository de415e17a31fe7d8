package com.ralderel.cafedroid.ads;

import android.util.Log;

/**
 * A NullObject pattern instance used to decrease nullity.
 */
public class NullBannerAd extends BannerAd
{
    private final String logTag6 = NullBannerAd.class.getSimpleName();
    
    public NullBannerAd()
    {
        // There is no context and no view behind this banner.
        super(null);
        if (debug) Log.v(logTag6, "constructor");
    }

    /**
     * Nothing was added to a layout, so there is nothing to remove.
     */
    @Override
    protected void onConfigInvalid()
    {
        // do nothing
    }

    @Override
    public void onPause()
    {
        if (debug) Log.v(logTag6, "onPause");
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (debug) Log.v(logTag6, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        if (debug) Log.v(logTag6, "onDestroy");
        super.onDestroy();
    }
    
    @Override
    public BannerAd resolve()
    {
        // This banner is already the one to use.
        return this;
    }
}
