/*
 * Base for banner ads that record AdManager's configVersion when built and run checkConfig again
 * once saveIds has bumped it.
 */
package com.ralderel.cafedroid.ads;

import android.content.Context;

/**
 * Banner ad that checks the ad configuration again once it has changed.
 */
abstract public class BannerAd extends AdManager {
    protected final Context context;
    private volatile int seenConfigVersion;

    protected BannerAd(Context context) {
        this.context = context;
        this.seenConfigVersion = configVersion;
    }

    /**
     * Callers must use the returned banner: when a changed config fails checkConfig,
     * onConfigInvalid runs and a NullBannerAd is returned, and because the seen version only
     * advances on success, a failed check repeats on the next call.
     */
    public BannerAd resolve() {
      if (seenConfigVersion != configVersion) {
        if (checkConfig(context)) {
          seenConfigVersion = configVersion;
          return this;
        } else {
          onConfigInvalid();
          return new NullBannerAd();
        }
      } else {
        return this;
      }
    }

    protected abstract void onConfigInvalid();

    @Override
    public void onResume() {
        super.onResume();
    }
}
