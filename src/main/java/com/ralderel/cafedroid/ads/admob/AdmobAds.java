/*
 * Builds AdMob banners, interstitials and rewarded videos for an Activity, and returns the Null
 * variants when the configuration check fails or creation throws. Each factory checks the
 * configuration first and then calls init and checkPlayServices itself, so no earlier setup is
 * needed. The banner path also adds the AdView to the given layout and sends its first request.
 * Interstitials and rewarded videos get a Handler bound to the calling thread, and their later
 * loads run on it.
 */
package com.ralderel.cafedroid.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.ads.BannerAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;
import com.ralderel.cafedroid.ads.NullBannerAd;
import com.ralderel.cafedroid.ads.NullInterstitialAd;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AdmobAds extends AdManager
{
    private static String logTag = "a";
    
    /**
     * Holds the request built by the latest banner; each createBannerWithSize call replaces it.
     */
    private static volatile AdRequest adRequest;
    
    public static void init(Context context)
    {
        loadConfig(context);
    }
    
    /**
     * checkPlayServices runs outside the try, so anything it throws reaches the caller; failures
     * inside the try are logged and give a NullBannerAd.
     */
    static BannerAd createBannerWithSize(Activity activity, AdSize size, LinearLayout linearLayout, boolean first)
    {
        if (!checkConfig(activity)) return new NullBannerAd();
        checkPlayServices(activity);
        try
        {
            init(activity);
            AdRequest.Builder builder = new AdRequest.Builder();
            // Gender is set only when it is known, and the birthday only when testDate is set.
            if (userGender != UserGender.Unknown)
            {
                builder.setGender(userGender.value);
            }
            if (testDate != null)
            {
                builder.setBirthday(testDate);
            }
            builder.tagForChildDirectedTreatment(childDirected).setIsDesignedForFamilies(designedForFamilies);
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for (String id : testDevices)
            {
                builder.addTestDevice(id);
            }
            adRequest = builder.build();
            
            AdView adView = new AdView(activity);
            adView.setAdUnitId(admobBannerId);
            adView.setAdSize(size);
            // With first set, the banner goes in as the layout's first child, before the existing
            // children; otherwise it is appended.
            if (first)
            {
                linearLayout.addView(adView, 0);
            }
            else
            {
                linearLayout.addView(adView);
            }
            adView.loadAd(adRequest);
            return new AdmobBanner(activity, linearLayout, adView);
        }
        catch (Exception ex)
        {
            Logger.getLogger(AdmobAds.class.getName()).log(Level.SEVERE, "addAdView", ex);
            return new NullBannerAd();
        }
    }
    
    public static BannerAd createBanner(Activity activity, LinearLayout linearLayout, boolean first)
    {
        return createBannerWithSize(activity, autoSizeBanners ? AdSize.SMART_BANNER : AdSize.BANNER, linearLayout, first);
    }
    
    public static BannerAd createBannerById(Activity activity, int adViewId, boolean first)
    {
        // The cast throws ClassCastException outside any try when the view is not a LinearLayout.
        // A missing id gives null, and addView then fails inside the try, which gives a
        // NullBannerAd.
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(adViewId);
        return createBanner(activity, linearLayout, first);
    }

    /**
     * creates an interstitial Ad, or a NullInterstitialAd when Ads can't be used
     */
    public static InterstitialAd2 createInterstitial(Activity activity)
    {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. It is created before the try, so a failure here is not caught.
        final Handler handler = new Handler();
        try
        {
            if (!checkConfig(activity)) return new NullInterstitialAd();
            init(activity);
            checkPlayServices(activity);
            // Created unloaded; the first request is sent later by AdmobInterstitial.onLoad on the
            // handler.
            InterstitialAd mAd = new InterstitialAd(activity);
            mAd.setAdUnitId(admobInterstitialId);
            return new AdmobInterstitial(mAd, handler);
        }
        catch (Exception ex)
        {
            // Ad exceptions are passed on to the caller
            if (ex instanceof AdmobException || ex instanceof AdmobLoadException)
            {
                // AdmobException and AdmobLoadException go on to the caller unchanged. Any other
                // exception yields a NullInterstitialAd.
                throw AdmobAds.<RuntimeException>rethrow(ex);
            }
            Logger.getLogger(AdmobAds.class.getName()).log(Level.SEVERE, "addInterstitial", ex);
            return new NullInterstitialAd();
        }
    }
    
    /**
     * Uses the same guards as createInterstitial and wraps the SDK's rewarded video instance for
     * this activity.
     */
    public static InterstitialAd2 createRewardedVideo(Activity activity)
    {
        final Handler handler = new Handler();
        try
        {
            if (!checkConfig(activity)) return new NullInterstitialAd();
            init(activity);
            checkPlayServices(activity);
            return new AdmobRewardedVideo(activity, MobileAds.getRewardedVideoAdInstance(activity), handler);
        }
        catch (Exception ex)
        {
            // Unlike createInterstitial, every exception here is logged and swallowed.
            Logger.getLogger(AdmobAds.class.getName()).log(Level.SEVERE, "addRewardedVideo", ex);
            return new NullInterstitialAd();
        }
    }
    
    /**
     * throws the given exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged.
        // Callers fix T as RuntimeException so nothing has to be declared, and the return type
        // lets them write throw at the call site.
        throw (T) thrown;
    }
}
