package com.ralderel.cafedroid.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.reward.a_2;
import com.google.android.gms.ads.reward.b_2;
import com.google.android.gms.ads.reward.c_2;
import com.ralderel.cafedroid.ads.InterstitialAd2;

public class AdmobRewardedVideo extends InterstitialAd2<b_2>
{
    private static final String logTag5 = "e";
    private final Context context;
    private final b_2 rewardedAd;
    private final Object lock4 = new Object();
    /**
     * This is true while a request is outstanding. onLoad skips a second request until the loaded,
     * failed or completed callback clears it.
     */
    private volatile boolean loading;

    public AdmobRewardedVideo(Context context, b_2 rewardedAd, Handler handler)
    {
        super(rewardedAd, handler);
        this.context = context;
        this.rewardedAd = rewardedAd;
        // rewardListener is declared further down, but field initializers run before the rest of
        // the constructor body, so it is already set here.
        this.rewardedAd.a(rewardListener);
    }

    @Override
    protected void onLoad()
    {
        synchronized (lock4)
        {
            // A repeated load while one is pending is silently ignored and leaves the base state
            // as it was.
            if (loading) return;
            loading = true;

            Bundle extras = new Bundle();
            // This extra is passed to AdMobAdapter along with the request.
            extras.putBoolean("_noRefresh", true);

            com.google.android.gms.ads.c_2.a_2 builder = new com.google.android.gms.ads.c_2.a_2();
            builder.b("B3EEABB8EE11C2BE770B684D95219ECB");
            for (String id : testDevices)
            {
                builder.b(id);
            }
            com.google.android.gms.ads.c_2 request = builder.a(AdMobAdapter.class, extras).a();

            rewardedAd.a(admobRewardedVideoId, request);
        }
    }
    /**
     * Every callback shows a Toast with its event name, and only loaded, failed and completed
     * touch the loading flag.
     */
    private final c_2 rewardListener = new c_2()
    {
        @Override
        public void a()
        {
            synchronized (lock4){ loading = false;}
            Toast.makeText(context, "onRewardedVideoAdLoaded", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void a(int i)
        {
            synchronized (lock4){ loading = false;}
            Toast.makeText(context, "onRewardedVideoAdFailedToLoad", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void c()
        {
            Toast.makeText(context, "onRewardedVideoStarted", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void d()
        {
            Toast.makeText(context, "onRewardedVideoAdClosed", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void a(a_2 rewardItem)
        {
            Toast.makeText(context, "onRewarded! currency: " + rewardItem.a() + "  amount: " + rewardItem.b(), Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void b()
        {
            Toast.makeText(context, "onRewardedVideoAdOpened", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void f()
        {
            synchronized (lock4){ loading = false;}
            Toast.makeText(context, "onRewardedVideoCompleted", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void e()
        {
            Toast.makeText(context, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onShow()
    {
        rewardedAd.a();
    }
}
