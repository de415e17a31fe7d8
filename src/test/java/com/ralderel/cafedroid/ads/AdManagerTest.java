package com.ralderel.cafedroid.ads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralderel.cafedroid.ads.admob.AdmobBanner;
import com.ralderel.cafedroid.ads.amazon.AmazonBannerAd;
import com.ralderel.cafedroid.ads.tappx.TappxBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void rotationGivesEachNetworksBannerInTurn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        container.setId(4711);
        activity.setContentView(container);
        Bundle meta = new Bundle();
        for (String network : new String[] {"ADMOB", "AMAZON", "TAPPX"}) {
            meta.putInt("ADS_PUBLISHER_" + network + "_BANNER_RATE", 1);
        }
        Shadows.shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

        AdManager.loadConfig(activity);
        String[] ids = {"admob-banner", "admob-interstitial", "admob-video", "amazon-key", "tappx-key"};
        AdManager.saveIds(ids[0], ids[1], ids[2], ids[3], ids[4], AdManager.computeChecksum(String.join("", ids)));

        BannerAd admob = AdManager.nextBanner(activity, container.getId(), true);
        BannerAd amazon = AdManager.nextBanner(activity, container.getId(), true);
        BannerAd tappx = AdManager.nextBanner(activity, container.getId(), true);
        assertTrue(admob instanceof AdmobBanner);
        assertTrue(amazon instanceof AmazonBannerAd);
        assertTrue(tappx instanceof TappxBannerAd);
        assertTrue(AdManager.nextBanner(activity, container.getId(), true) instanceof AdmobBanner);
        assertTrue(container.getChildCount() >= 3);

    }
}
