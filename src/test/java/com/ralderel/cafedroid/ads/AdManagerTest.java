/*
 * Drives AdManager under Robolectric. The activity's metadata gives equal banner rates to three
 * networks, and saved ids with their checksum let nextBanner rotate among them. The tests also
 * cover the config check, the weekly limit on the services error dialog, and the banner refresh
 * thread. AdManager keeps static state across tests: loadConfig must run before saveIds and
 * nextBanner, and the config is read once per process.
 */
package com.ralderel.cafedroid.ads;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.common.ConnectionResult;
import com.ralderel.cafedroid.ads.admob.AdmobBanner;
import com.ralderel.cafedroid.ads.amazon.AmazonBannerAd;
import com.ralderel.cafedroid.ads.tappx.TappxBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void rotationGivesEachNetworksBannerInTurn() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        // A fixed id lets nextBanner find the container through the activity.
        container.setId(4711);
        activity.setContentView(container);
        Bundle meta = new Bundle();
        for (String network : new String[] {"ADMOB", "AMAZON", "TAPPX"}) {
            // A rate of 1 for each network gives them equal weight in the rotation.
            meta.putInt("ADS_PUBLISHER_" + network + "_BANNER_RATE", 1);
        }
        // The metadata goes into the package info, where loadConfig reads it.
        Shadows.shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;

        AdManager.loadConfig(activity);
        String[] ids = {"admob-banner", "admob-interstitial", "admob-video", "amazon-key", "tappx-key"};
        // The checksum is computed over the same concatenation of ids, so the saved ids match it.
        AdManager.saveIds(ids[0], ids[1], ids[2], ids[3], ids[4], AdManager.computeChecksum(String.join("", ids)));

        BannerAd admob = AdManager.nextBanner(activity, container.getId(), true);
        BannerAd amazon = AdManager.nextBanner(activity, container.getId(), true);
        // Equal rates give one banner from each network, in this order.
        BannerAd tappx = AdManager.nextBanner(activity, container.getId(), true);
        assertTrue(admob instanceof AdmobBanner);
        assertTrue(amazon instanceof AmazonBannerAd);
        assertTrue(tappx instanceof TappxBannerAd);
        // A fourth call starts the rotation again.
        assertTrue(AdManager.nextBanner(activity, container.getId(), true) instanceof AdmobBanner);
        // Each banner adds a view to the container.
        assertTrue(container.getChildCount() >= 3);

        // the counts are stored for the next run once the stored ones have been read
        for (int i = 0; i < 100 && !(Boolean) ReflectionHelpers.getStaticField(AdManager.class, "countsLoaded"); i++) {
            Thread.sleep(20);
        }
        AdManager.nextBanner(activity, container.getId(), true);
        assertTrue(AdManager.prefs.getInt("amazon.banner.count", 0) > 0);
    }

    @Test
    public void idsSavedWithoutTheOtherNetworksLeaveTheCheckPassing() {
        Activity activity = screenWithTheRotationsRates();
        AdManager.loadConfig(activity);
        // Only the two ids for AdmobBanner are given, with a checksum string that is not computed
        // from them.
        AdManager.saveIds("admob-banner", "admob-interstitial", null, null, null, "checksum");
        for (int i = 0; i < 4; i++) {
            // Repeated calls must keep returning true.
            assertTrue(AdManager.checkConfig(activity));
        }
    }

    @Test
    public void thePlayServicesDialogShowsOnceAWeek() {
        Activity activity = screenWithTheRotationsRates();
        AdManager.loadConfig(activity);
        AdManager.showErrorDialog(ConnectionResult.SERVICE_MISSING, activity);
        // Idling the main looper runs the posted work that shows the dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
        AdManager.showErrorDialog(ConnectionResult.SERVICE_MISSING, activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The second call within the week shows no new dialog, so the latest one is still the
        // first.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAmazonBannerRefreshesOnTheMainThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        final List<Thread> loads = new CopyOnWriteArrayList<>();
        // loadAd records the calling thread instead of requesting an ad.
        AdLayout layout = new AdLayout(activity) {
            @Override
            public boolean loadAd(AdTargetingOptions options) {
                loads.add(Thread.currentThread());
                return true;
            }
        };
        container.addView(layout);
        int delay = AdManager.bannerRefreshInterval;
        // The banner is built while the interval is 10, and the old value is restored at once so
        // the other tests keep it.
        AdManager.bannerRefreshInterval = 10;
        AmazonBannerAd banner = new AmazonBannerAd(activity, layout, new AdTargetingOptions(), container);
        AdManager.bannerRefreshInterval = delay;
        banner.onResume();
        // 200 ms leaves room for several refreshes at the short interval.
        Thread.sleep(200);
        banner.onDestroy();
        // Runs any loads still posted to the main looper before the threads are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loads.size() > 1);
        for (Thread thread : loads) {
            // Under Robolectric the test runs on the main thread, so every load ran there.
            assertSame(Thread.currentThread(), thread);
        }
    }

    /**
     * AdManager reads its config once per process: whichever test reads it first gives the
     * rotation test its rates, here on top of the manifest's ids.
     */
    private static Activity screenWithTheRotationsRates() {
        // The rates are added to the existing metadata instead of a new Bundle, so the manifest's
        // ids are kept.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = Shadows.shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        for (String network : new String[] {"ADMOB", "AMAZON", "TAPPX"}) {
            meta.putInt("ADS_PUBLISHER_" + network + "_BANNER_RATE", 1);
        }
        return activity;
    }
}
