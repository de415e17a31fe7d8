/*
 * Wraps the SDK's RewardedVideoAd for the InterstitialAd2 flow: onLoad requests an Ad for
 * admobRewardedVideoId and onShow plays it. A loading flag guarded by loadingLock keeps a second
 * request from starting while one is outstanding. The listener clears that flag on load, failure
 * or completion, and shows a Toast for each SDK callback using the context given at construction.
 */
package com.ralderel.cafedroid.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ralderel.cafedroid.ads.InterstitialAd2;

public class AdmobRewardedVideo extends InterstitialAd2<RewardedVideoAd>
{
    private static final String logTag = "e";
    private final Context context;
    private final RewardedVideoAd rewardedAd;
    private final Object loadingLock = new Object();
    private volatile boolean loading;

    public AdmobRewardedVideo(Context context, RewardedVideoAd rewardedAd, Handler handler)
    {
        super(rewardedAd, handler);
        this.context = context;
        this.rewardedAd = rewardedAd;
        // rewardListener is declared below, but instance field initializers run before the
        // constructor body, so it is already set here.
        this.rewardedAd.setRewardedVideoAdListener(rewardListener);
    }

    @Override
    protected void onLoad()
    {
        synchronized (loadingLock)
        {
            // Returns without a request while one is pending; the loaded, failed-to-load or
            // completed callback must clear the flag before another load can start.
            if (loading) return;
            loading = true;

            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            for (String id : testDevices)
            {
                builder.addTestDevice(id);
            }
            // The bundle is attached as network extras for AdMobAdapter, alongside the fixed and
            // configured test devices.
            AdRequest request = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            rewardedAd.loadAd(admobRewardedVideoId, request);
        }
    }
    /**
     * The callbacks only show Toasts and clear the loading flag; the reward's type and amount are
     * displayed but not stored.
     */
    private final RewardedVideoAdListener rewardListener = new RewardedVideoAdListener()
    {
        @Override
        public void onRewardedVideoAdLoaded()
        {
            // Clearing under loadingLock waits for any onLoad in progress to finish its request
            // before the flag drops.
            synchronized (loadingLock){ loading = false;}
            Toast.makeText(context, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoAdFailedToLoad(int i)
        {
            synchronized (loadingLock){ loading = false;}
            Toast.makeText(context, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoStarted()
        {
            Toast.makeText(context, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoAdClosed()
        {
            Toast.makeText(context, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewarded(RewardItem rewardItem)
        {
            Toast.makeText(context, "onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount(), Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoAdOpened()
        {
            Toast.makeText(context, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoCompleted()
        {
            synchronized (loadingLock){ loading = false;}
            Toast.makeText(context, "onRewardedVideoCompleted", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onRewardedVideoAdLeftApplication()
        {
            Toast.makeText(context, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onShow()
    {
        // Called by show only while the base state is Received, under the base lock.
        rewardedAd.show();
    }
}
