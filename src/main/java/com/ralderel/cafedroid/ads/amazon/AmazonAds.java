/*
 * Builds Amazon banners and interstitials for the shared ad manager, returning a null-object ad
 * when the config check fails, the Amazon rate for that format is zero, or construction throws.
 * Every factory calls initSdk first, which registers the app key with AdRegistration once per
 * process. The static floorPrice is read each time a banner is created and goes into that banner's
 * targeting options.
 */
package com.ralderel.cafedroid.ads.amazon;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.ads.BannerAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;
import com.ralderel.cafedroid.ads.NullBannerAd;
import com.ralderel.cafedroid.ads.NullInterstitialAd;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AmazonAds extends AdManager
{
   private static final String TAG = "a";

   /**
    * Non-null once the SDK has been registered, so initSdk uses it as its run-once flag.
    */
   private static volatile String appKey         = null;
   /**
    * Read only when a banner is built, so a change affects banners created afterward and not ones
    * already refreshing.
    */
   private static volatile long   floorPrice     = 0L;

   public static void setFloorPrice(final long floorPrice)
   {
      AmazonAds.floorPrice = floorPrice;
   }

   private static void initSdk(final Activity context)
   {
      // When both Amazon rates are zero this is skipped, so the SDK is never registered while
      // Amazon is disabled.
      if ((appKey == null) && ((amazonBannerRate + amazonInterstitialRate) > 0))
      {
         loadConfig(context);

         AdRegistration.enableLogging(debug);
         AdRegistration.setAppKey(amazonAppId);
         appKey = amazonAppId;
      }
   }

   static BannerAd addBannerWithSize(final Activity context, final AdSize adSize, final LinearLayout container,
                                     boolean addFirst)
   {
      if (checkConfig(context) && (amazonBannerRate > 0))
      {
         try
         {
            initSdk(context);

            // The layout is attached before the wrapper is built, so the wrapper's first load goes
            // to a view already in the container; addFirst puts it at index 0, ahead of existing
            // children.
            final AdLayout adLayout = new AdLayout(context);
            if (addFirst)
               container.addView(adLayout, 0);
            else
               container.addView(adLayout);

            final AdTargetingOptions targetingOptions = new AdTargetingOptions();
            targetingOptions.setFloorPrice(floorPrice);

            return new AmazonBannerAd(context, adLayout, targetingOptions, container);
         }
         catch (Exception ex)
         {
            Logger.getLogger(AmazonAds.class.getName()).log(Level.SEVERE, "addAdView", ex);
         }
      }

      return new NullBannerAd();
   }

   public static BannerAd addBanner(final Activity context, final LinearLayout container, boolean addFirst)
   {
      // With autoSizeBanners, the SDK sizes the banner automatically; otherwise it uses a fixed 320x50.
      return addBannerWithSize(context, autoSizeBanners ? AdSize.SIZE_AUTO : AdSize.SIZE_320x50, container, addFirst);
   }

   public static BannerAd addBannerToView(final Activity context, int containerView, boolean addFirst)
   {
      // A missing view gives a null container, whose addView throws inside the try and yields a
      // NullBannerAd; a view that is not a LinearLayout throws ClassCastException here, outside
      // any try.
      return addBanner(context, (LinearLayout) context.findViewById(containerView), addFirst);
   }

   public static InterstitialAd2 createInterstitial(final Activity context)
   {
      // Bound to the calling thread's Looper and created before the try, so a failure here reaches
      // the caller.
      final Handler handler = new Handler();

      try
      {
         if (checkConfig(context) && (amazonInterstitialRate > 0))
         {
            initSdk(context);

            final InterstitialAd interstitialAd = new InterstitialAd(context);
            return new AmazonInterstitialAd(interstitialAd, handler);
         }
      }
      catch (Exception ex)
      {
         Log.e(TAG, "addAdView", ex);
      }

      return new NullInterstitialAd();
   }
}
