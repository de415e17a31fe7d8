/*
 * Chooses which ad network serves each banner or interstitial and loads and validates the network
 * IDs, all through shared static state. loadConfig reads IDs from private preferences, falling
 * back to manifest meta-data, and checkConfig compares them with a checksum, marking ads ready or
 * disabled. nextBanner and nextInterstitial, under one lock, weigh per-network served counts
 * against configured rates to pick AdmobAds, AmazonAds or TappxAds, routing around Admob when Play
 * services fail. loadCounts loads stored counts once in the background and saves them on later
 * calls; instances only track visibility through lifecycle callbacks.
 */
package com.ralderel.cafedroid.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafedroid.ads.admob.AdmobAds;
import com.ralderel.cafedroid.ads.admob.AdmobException;
import com.ralderel.cafedroid.ads.admob.AdmobLoadException;
import com.ralderel.cafedroid.ads.amazon.AmazonAds;
import com.ralderel.cafedroid.ads.tappx.TappxAds;
import com.ralderel.cafedroid.control.AndroidVersion;
import com.ralderel.cafedroid.control.AppMetaData;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;
import com.ralderel.cafedroid.util.LongPreferenceStore;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.zip.Adler32;

/**
 * Private ID storage
 * - In case it fails, the ID are taken from your AndroidManifest meta-data tags
 */
abstract public class AdManager {
    // ---------------------------------------------------------------------------------------------
    //Static
    private static final String logTag = "a";

    /**
     * Shared random source; its only use here is seeding poisonCounter.
     */
    private static final SecureRandom random;
    /**
     * Starts at a random value from 1 to 3; checkConfig takes one off per invalid configuration
     * and throws once it drops below zero, so between 2 and 4 invalid checks occur, the last of
     * which throws.
     */
    private static final AtomicInteger poisonCounter;

    static {
        random = new SecureRandom();
        poisonCounter = new AtomicInteger(random.nextInt(3) + 1);
    }

    /**
     * Guards the IDs, counts and selection in saveIds, checkConfig, loadCounts and both next
     * methods; the count-loading thread takes it as well, so its additions cannot interleave with
     * a selection.
     */
    private static final Object lock = new Object();
    /**
     * Filled from the comma-separated "ads.test-devices" meta-data, and only in debug builds.
     */
    protected static final HashSet<String> testDevices = new HashSet<>();
    protected static volatile Date testDate = null;
    // ---------------------------------------------------------------------------------------------
    //members
    protected static volatile UserGender userGender = UserGender.Unknown;
    static volatile ErrorPolicy errorPolicy = ErrorPolicy.AskAndThrow;
    /**
     * A System.nanoTime deadline restored from prefs; nextInterstitial serves nothing until it
     * passes while avoidInterstitial is set.
     */
    static volatile long interstitialAvoidUntil;
    static volatile boolean avoidInterstitial;
    static volatile LongPreferenceStore avoidTimer;
    /**
     * Set to 100 when Admob throws AdmobException, then lowered once per request in either next
     * method, so Admob is skipped for the following 99 banner and interstitial requests combined.
     */
    static volatile int cooldown;
    /**
     * Set when Admob throws AdmobLoadException; nothing in this class resets it, so Admob stays
     * out of rotation for the rest of the process.
     */
    static volatile boolean playServicesBroken;
    // ---------------------------------------------------------------------------------------------
    protected static volatile TolerantSharedPreferences prefs;
    /**
     * Bumped by every saveIds call; BannerAd compares it with the version it last saw to decide
     * when to re-run checkConfig.
     */
    protected static volatile int configVersion;
    /**
     * Ads requested per network so far, combined with stored totals by loadCounts and divided by
     * the matching rate to choose the next network.
     */
    protected static volatile int admobBannerCount;
    protected static volatile int amazonBannerCount;
    protected static volatile int tappxBannerCount;
    protected static volatile int admobInterstitialCount;
    protected static volatile int amazonInterstitialCount;
    protected static volatile int tappxInterstitialCount;
    protected static boolean debug = BuildFlags.isDebug();
    private static volatile String packageName;
    /**
     * Expected lowercase hex checksum of the five IDs, read from prefs or meta-data and compared
     * with computeChecksum in checkConfig.
     */
    private static transient volatile String checksum;
    /**
     * IDs from the last time checkConfig compared checksums; hashing only runs again when a
     * current value differs from these.
     */
    private static transient volatile String lastAdmobBannerId;
    private static transient volatile String lastAdmobInterstitialId;
    private static transient volatile String lastAdmobRewardedId;
    private static transient volatile String lastAmazonId;
    private static transient volatile String lastTappxId;
    private static transient volatile String lastChecksum;
    /**
     * Returned by isAdsEnabled; set true on a successful checkConfig and false when the config
     * disables ads.
     */
    private static transient volatile boolean configReady;
    /**
     * While true, both next methods run checkConfig before serving and return a null ad if it
     * fails.
     */
    private static transient volatile boolean adsDisabled;
    /**
     * Relative share for each network, overridable from meta-data in loadConfig; a rate of 0 turns
     * the quotient into Integer.MAX_VALUE, which takes Admob out of rotation unless every rate is
     * 0.
     */
    private static volatile int admobBannerRate = 50;
    private static volatile int admobInterstitialRate = 50;
    private static volatile int defaultRate = 50;
    /**
     * When true on Honeycomb or later, showErrorDialog tries the fragment form of the dialog
     * before the plain one.
     */
    private static volatile boolean useErrorDialogFragment;
    private static volatile long pendingTimestamp;
    // one week in nanoseconds
    private static volatile long errorDialogInterval = 604800000000000L;
    /**
     * Set once the availability check fails; both next methods then skip Admob, and the amazon
     * branch is taken whatever the quotients say.
     */
    private static volatile boolean playServicesUnavailable;
    /**
     * Makes checkPlayServices run its check only once per process, even when that check threw.
     */
    private static volatile boolean playServicesChecked;
    private static volatile boolean initialized;
    private static volatile boolean countsLoaded;
    private static volatile boolean countsLoading;
    protected static volatile boolean autoSizeBanners = true;
    protected static volatile boolean childDirected;
    protected static volatile boolean designedForFamilies;
    protected static volatile int amazonBannerRate = 50;
    protected static volatile int tappxBannerRate = 50;
    protected static volatile int amazonInterstitialRate = 50;
    protected static volatile int tappxInterstitialRate = 50;
    protected static transient volatile String admobBannerId;
    protected static transient volatile String admobInterstitialId;
    protected static transient volatile String admobRewardedVideoId;
    protected static transient volatile String amazonAppId;
    protected static transient volatile String tappxAppId;
    /**
     * In milliseconds, so 60 * 1000 is one minute.
     */
    protected static volatile int bannerRefreshInterval = 60 * 1000;
    private static final Pattern adUrlPattern = Pattern.compile("^http://(googleads[.]g[.]doubleclick[.]net|c[.]w[.]inmobi[.]com)");

    /**
     * Allows you to handle how to react if play services are not available or outdated in this
     * device. By default it's AskAndThrow which shows a dialog and then
     * throws {@link AdmobException} to the caller which can proceed with other ads.
     */
    public static void setErrorPolicy(ErrorPolicy errorPolicy) {
        AdManager.errorPolicy = errorPolicy;
    }

    // ---------------------------------------------------------------------------------------------
    //Global
    private volatile boolean visible = false;
    // ---------------------------------------------------------------------------------------------
    // Play services

    protected static void showErrorDialog(final int errorCode, final Activity activity) {
        // Shows the dialog at most once per errorDialogInterval, counted from the nanoTime stored
        // under "show.error.dialog", moved onto this boot's clock; 0 means it never showed. prefs
        // must already be set by loadConfig.
        final long shown = new LongPreferenceStore(prefs, "show.error.dialog.uptime").adjust(prefs.getLong("show.error.dialog", 0));
        // The adjusted value is written back at once, so the stored time moves onto this boot's
        // clock even when the dialog is then skipped.
        prefs.edit().putLong("show.error.dialog", shown).apply();
        if (shown != 0 && System.nanoTime() < shown + errorDialogInterval)
            return;

        // Cancelling only dismisses the dialog; no further action follows.
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time is recorded before either display path runs, so a dialog that fails to
                // appear still starts a new interval.
                prefs.edit().putLong("show.error.dialog", System.nanoTime()).apply();
                // If the fragment call throws, the failure is logged and the plain Dialog path
                // below runs; the error code is passed as the request code too.
                if (useErrorDialogFragment && AndroidVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        GooglePlayServicesUtil.showErrorDialogFragment(
                                errorCode,
                                activity,
                                errorCode,
                                cancelListener);
                        return;
                    } catch (Exception e) {
                        Log.w(logTag, "GooglePlayServicesUtil.showErrorDialogFragment");
                    }
                }
                // A finishing activity gets no dialog, although the time has already been
                // recorded.
                if (!activity.isFinishing()) {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                            errorCode,
                            activity,
                            errorCode,
                            cancelListener);
                    if (dialog != null)
                        dialog.show();
                    else
                        Log.w(logTag, "dialog==null");
                }
            }
        });
    }

    protected static void checkPlayServices(Activity activity) {
        // The flag is set before the check runs, so every later call returns at once, even after
        // this one threw.
        if (playServicesChecked)
            return;
        try {
            playServicesChecked = true;
            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            // playServicesUnavailable is set before either exception, so both next methods route
            // around Admob afterwards.
            if (errorCode != ConnectionResult.SUCCESS) {
                playServicesUnavailable = true;

                // Only recoverable errors above Froyo throw AdmobException, after the dialog under
                // AskAndThrow; every other failing code throws AdmobLoadException.
                if (AndroidVersion.sdkInt > Build.VERSION_CODES.FROYO && GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    if (errorPolicy == ErrorPolicy.AskAndThrow)
                        showErrorDialog(errorCode, activity);

                    throw new AdmobException();
                } else {
                    throw new AdmobLoadException();
                }
            }
        } catch (AdmobException e) {
            Log.w(logTag, "recoverable error on google play services", e);
            throw e;
        } catch (AdmobLoadException e) {
            Log.e(logTag, "unrecoverable error on google play services", e);
            throw e;
        } catch (Exception p) {
            Log.e(logTag, "error on google play services", p);
            activity.finish();
        }
    }

    /**
     * load the IDs from the Preference store if available, otherwise from the MetaData strings
     */
    public static void loadConfig(Context context) {
        // Runs in full only until initialized is set at its end; saveIds clears that flag after
        // wiping prefs, so the next call reads the manifest again.
        if (initialized)
            return;

        // Creates the prefs object that showErrorDialog, saveIds and loadCounts rely on, so this
        // must run before them.
        prefs = new TolerantSharedPreferences(context.getSharedPreferences("cafedroid.Ads", Context.MODE_PRIVATE), 1234);
        Bundle metadata = AppMetaData.getMetaData(context);

        //this should be unique
        packageName = context.getPackageName();

        try {
            //try to load from the private store
            admobBannerId = prefs.getString("ads.admob.banner", null);
            admobInterstitialId = prefs.getString("ads.admob.interstitial", null);
            admobRewardedVideoId = prefs.getString("ads.admob.rewardedvideo", null);
            amazonAppId = prefs.getString("ads.amazon.id", null);
            tappxAppId = prefs.getString("ads.tappx.id", null);
            checksum = prefs.getString("ads.checksum", null);

            // Rates come only from meta-data, never from prefs; a missing key or missing meta-data
            // keeps the current value, 50 by default.
            admobBannerRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_ADMOB_BANNER_RATE", admobBannerRate) : admobBannerRate;
            amazonBannerRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_AMAZON_BANNER_RATE", amazonBannerRate) : amazonBannerRate;
            tappxBannerRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_TAPPX_BANNER_RATE", tappxBannerRate) : tappxBannerRate;
            admobInterstitialRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_ADMOB_INTERS_RATE", admobInterstitialRate) : admobInterstitialRate;
            amazonInterstitialRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_AMAZON_INTERS_RATE", amazonInterstitialRate) : amazonInterstitialRate;
            tappxInterstitialRate = metadata != null ? metadata.getInt("ADS_PUBLISHER_TAPPX_INTERS_RATE", tappxInterstitialRate) : tappxInterstitialRate;

            // The avoid deadline is stored together with an uptime record, and adjust moves it
            // onto this boot's nanoTime clock; a missing value reads as 0.
            avoidTimer = new LongPreferenceStore(prefs, "ADS_AVOID_INTERSTITIAL_UPTIME");
            interstitialAvoidUntil = avoidTimer.adjust(prefs.getLong("ADS_AVOID_INTERSTITIAL_VALUE", 0));

        } catch (Exception e) {
            admobBannerId = null;
            admobInterstitialId = null;
            admobRewardedVideoId = null;
            amazonAppId = null;
            tappxAppId = null;
            checksum = null;
            if (debug)
                Log.d(logTag, "init", e);
        }

        // A single missing ID makes all five IDs and the checksum be reread from meta-data
        // together, so stored and manifest values are never mixed; a missing stored checksum alone
        // does not trigger this.
        if (admobBannerId == null || admobInterstitialId == null || admobRewardedVideoId == null || amazonAppId == null || tappxAppId == null) {
            //otherwise load from the metadata area
            admobBannerId = metadata != null ? metadata.getString("ads.admob.banner") : null;
            if (admobBannerId == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.admob.banner\" android:value=\"YOUR AdMob Banner ID\"/>");
            admobInterstitialId = metadata != null ? metadata.getString("ads.admob.interstitial") : null;
            if (admobInterstitialId == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.admob.interstitial\" android:value=\"YOUR AdMob Interstitial ID\"/>");
            admobRewardedVideoId = metadata != null ? metadata.getString("ads.admob.rewardedvideo") : null;
            if (admobRewardedVideoId == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.admob.rewardedvideo\" android:value=\"YOUR AdMob Rewarded Video ID\"/>");
            amazonAppId = metadata != null ? metadata.getString("ads.amazon.id") : null;
            if (amazonAppId == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.amazon.id\" android:value=\"YOUR Amazon app key\"/>");
            tappxAppId = metadata != null ? metadata.getString("ads.tappx.id") : null;
            if (tappxAppId == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.tappx.id\" android:value=\"YOUR Tappx key\"/>");

            checksum = metadata != null ? metadata.getString("ads.checksum") : null;
            if (checksum == null && debug)
                Log.d(logTag, "add to AndroidManifest.xml <meta-data android:name=\"ads.checksum\" android:value=\"CHECKSUM\"/>");
        }

        // Each call adds to testDevices without clearing it first.
        if (debug) {
            String deviceListString = metadata == null ? null : metadata.getString("ads.test-devices");
            for (String d : (deviceListString != null ? deviceListString.split(",") : new String[]{}))
                testDevices.add(d);
        }
        // Set only after every field above is filled, so a repeated call skips all of this work.
        initialized = true;
    }

    /**
     * Needs all five ids and the checksum, as checkConfig does. Without any of them, every stored
     * preference is wiped (counts and avoid timer too) and the manifest is read again on the next
     * loadConfig. configVersion is bumped either way, so live banners check again.
     */
    public static void saveIds(String admobBanner, String admobInterstitialId, String admobRewardedId, String amazonAppId, String tappxAppId, String checksum) {
        synchronized (lock) {
            if (admobBanner != null && admobInterstitialId != null && admobRewardedId != null && amazonAppId != null && tappxAppId != null && checksum != null) {
                AdManager.admobBannerId = admobBanner;
                AdManager.admobInterstitialId = admobInterstitialId;
                AdManager.admobRewardedVideoId = admobRewardedId;
                AdManager.amazonAppId = amazonAppId;
                AdManager.tappxAppId = tappxAppId;
                AdManager.checksum = checksum;
                // Stored values take priority over the manifest on later loadConfig runs, since
                // prefs are read first.
                prefs.edit()
                        .putString("ads.admob.banner", admobBanner)
                        .putString("ads.admob.interstitial", admobInterstitialId)
                        .putString("ads.admob.rewardedvideo", admobRewardedId)
                        .putString("ads.amazon.id", amazonAppId)
                        .putString("ads.tappx.id", tappxAppId)
                        .putString("ads.checksum", checksum)
                        .apply();

            } else {
                // Besides the IDs, counts and avoid timer, this also drops the stored error-dialog
                // time, so that dialog can appear again.
                prefs.edit().clear().apply();
                initialized = false;
            }
            configVersion++;
        }
    }

    /**
     * True only after checkConfig last succeeded; a disabling config sets it false, while a failed
     * check leaves the earlier value in place.
     */
    public static boolean isAdsEnabled() {
        return configReady;
    }

    public static boolean isAdUrl(String url) {
        url = url.toLowerCase().replace("https://", "http://");
        return adUrlPattern.matcher(url).find();
    }

    /**
     * Feeds Adler32 the string's bytes, then the package name and two fixed strings, and returns
     * the 32-bit result as lowercase hex without zero padding; packageName must already be set by
     * loadConfig, and getBytes uses the platform default charset.
     */
    public static String computeChecksum(String s) {
        Adler32 checksum = new Adler32();
        checksum.update(s.getBytes());
        checksum.update(packageName.getBytes());
        checksum.update("ValarMorghulis".getBytes());
        checksum.update("ValarDohaeris".getBytes());
        return Long.toHexString(checksum.getValue()).toLowerCase();
    }

    protected static boolean checkConfig(Context context) {
        synchronized (lock) {
            // Ensures the IDs are loaded; loadConfig returns at once after its first full run.
            loadConfig(context);
            // A missing value, or an ID already replaced by the poison value, counts as invalid.
            if (
                    admobBannerId == null
                            || admobInterstitialId == null
                            || admobRewardedVideoId == null
                            || amazonAppId == null
                            || tappxAppId == null
                            || checksum == null
                            || admobBannerId.equals("ValarMorghulis")
                            || admobInterstitialId.equals("ValarMorghulis")
                            || admobRewardedVideoId.equals("ValarMorghulis")
                            || amazonAppId.equals("ValarMorghulis")
                            || tappxAppId.equals("ValarMorghulis")) {
                // Each invalid check uses up one unit of poisonCounter: starting from 2, the first
                // two invalid checks return false and the third wipes prefs and throws.
                if (poisonCounter.decrementAndGet() < 0) {
                    prefs.edit().clear().apply();
                    throw new IllegalStateException("illegal value poisoned object state");
                } else {
                    return false;
                }
            }

            // All five IDs set to this other fixed string turn ads off without any error:
            // configReady false and adsDisabled true.
            if (admobBannerId.equals("ValarDohaeris")
                    && admobInterstitialId.equals("ValarDohaeris")
                    && admobRewardedVideoId.equals("ValarDohaeris")
                    && amazonAppId.equals("ValarDohaeris")
                    && tappxAppId.equals("ValarDohaeris")) {
                configReady = false;
                adsDisabled = true;
                return false;
            }

            // Hashing only happens when some ID or the checksum differs from the last compared
            // set, so repeated calls with unchanged values skip it.
            if (!admobBannerId.equals(lastAdmobBannerId)
                    || !admobInterstitialId.equals(lastAdmobInterstitialId)
                    || !admobRewardedVideoId.equals(lastAdmobRewardedId)
                    || !amazonAppId.equals(lastAmazonId)
                    || !tappxAppId.equals(lastTappxId)
                    || !checksum.equals(lastChecksum)) {
                // A mismatch swaps every ID for the poison value, which the first test above
                // rejects on the next checkConfig call.
                lastChecksum = computeChecksum(admobBannerId + admobInterstitialId + admobRewardedVideoId + amazonAppId + tappxAppId);
                //ids that don't match the checksum are replaced by the poison value
                admobBannerId = checksum.equals(lastChecksum) ? admobBannerId : "ValarMorghulis";
                admobInterstitialId = checksum.equals(lastChecksum) ? admobInterstitialId : "ValarMorghulis";
                admobRewardedVideoId = checksum.equals(lastChecksum) ? admobRewardedVideoId : "ValarMorghulis";
                amazonAppId = checksum.equals(lastChecksum) ? amazonAppId : "ValarMorghulis";
                tappxAppId = checksum.equals(lastChecksum) ? tappxAppId : "ValarMorghulis";

                lastAdmobBannerId = admobBannerId;
                lastAdmobInterstitialId = admobInterstitialId;
                lastAdmobRewardedId = admobRewardedVideoId;
                lastAmazonId = amazonAppId;
                lastTappxId = tappxAppId;
            }

            // Clearing adsDisabled stops both next methods from re-running this check.
            configReady = true;
            adsDisabled = false;
            return true;
        }
    }

    /**
     * The first call reads the stored counts on a background thread. It adds them to whatever was
     * counted in memory meanwhile. Later calls store the counts only once that load has finished,
     * so partial totals never overwrite saved ones.
     */
    private static void loadCounts(Activity activity) {
        // countsLoading is set under the lock before the thread starts and nothing here resets it,
        // so only one loader thread starts per process.
        synchronized (lock) {
            //first time we must create a prefs object, unless loadConfig already did
            if (!countsLoading) {
                countsLoading = true;
                // Calling loadConfig first guarantees prefs exists before the loader thread reads
                // it.
                loadConfig(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Adding keeps ads counted before the load finished: 3 admob banners
                            // counted in memory plus a stored 40 gives 43.
                            admobBannerCount += prefs.getInt("admob.banner.count", 0);
                            amazonBannerCount += prefs.getInt("amazon.banner.count", 0);
                            tappxBannerCount += prefs.getInt("tappx.banner.count", 0);
                            admobInterstitialCount += prefs.getInt("admob.interstitial.count", 0);
                            amazonInterstitialCount += prefs.getInt("amazon.interstitial.count", 0);
                            tappxInterstitialCount += prefs.getInt("tappx.interstitial.count", 0);
                            countsLoaded = true;
                        }
                    }
                }).start();
            } else if (countsLoaded) {
                // Nothing is stored while the loader runs; afterwards each call writes all six
                // counts, and the increment made by the current request is saved on the next one.
                prefs.edit()
                        .putInt("admob.banner.count", admobBannerCount)
                        .putInt("amazon.banner.count", amazonBannerCount)
                        .putInt("tappx.banner.count", tappxBannerCount)
                        .putInt("admob.interstitial.count", admobInterstitialCount)
                        .putInt("amazon.interstitial.count", amazonInterstitialCount)
                        .putInt("tappx.interstitial.count", tappxInterstitialCount)
                        .apply();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // banner and interstitial
    public static BannerAd nextBanner(Activity activity, int adViewId, boolean alwaysLocateOnTop) {
        synchronized (lock) {
            // The config is checked here only after an earlier check disabled ads; failing it
            // yields a NullBannerAd.
            if (adsDisabled) {
                if (!checkConfig(activity))
                    return new NullBannerAd();
            }

            loadCounts(activity);

            // Count divided by rate gives how many rate-sized blocks each network has served, and
            // the smallest quotient goes next: rates 50/25/25 with counts 100/40/60 give quotients
            // 2/1/2, so amazon is picked.
            int admobDiv = (admobBannerRate > 0 ? admobBannerCount / admobBannerRate : Integer.MAX_VALUE);
            int amazonDiv = (amazonBannerRate > 0 ? amazonBannerCount / amazonBannerRate : Integer.MAX_VALUE);
            int tappxDiv = (tappxBannerRate > 0 ? tappxBannerCount / tappxBannerRate : Integer.MAX_VALUE);
            if (debug)
                Log.v(logTag, "Banner(AdMob/Amazon) count=" + admobBannerCount + "/" + amazonBannerCount + "/" + tappxBannerCount + " div=" + admobDiv + "/" + amazonDiv + "/" + tappxDiv);

            // Once the combined count passes 32767 and each network has served at least its rate,
            // one rate is taken off each count; every nonzero-rate quotient drops by exactly one,
            // so the order between networks stays the same.
            if (admobBannerCount + amazonBannerCount + tappxBannerCount > Short.MAX_VALUE
                    && admobBannerCount >= admobBannerRate
                    && amazonBannerCount >= amazonBannerRate
                    && tappxBannerCount >= tappxBannerRate) {
                admobBannerCount -= admobBannerRate;
                amazonBannerCount -= amazonBannerRate;
                tappxBannerCount -= tappxBannerRate;
            }

            // Admob needs the lowest or a tied quotient, no cooldown, and Play services neither
            // broken nor unavailable.
            if (cooldown == 0
                    && !playServicesBroken
                    && admobDiv <= amazonDiv
                    && admobDiv <= tappxDiv
                    && !playServicesUnavailable) {
                try {
                    // The count rises before the attempt, so an attempt that throws still counts
                    // as served.
                    admobBannerCount++;
                    return AdmobAds.createBannerById(activity, adViewId, alwaysLocateOnTop);
                } catch (AdmobException e) {
                    // A recoverable failure pauses Admob through cooldown, and this request falls
                    // through to the other networks.
                    cooldown = 100;
                } catch (AdmobLoadException e) {
                    // An unrecoverable failure takes Admob out of rotation, and this request falls
                    // through as well.
                    playServicesBroken = true;
                }
            }

            // Cooldown drops once for every request that gets this far, including the one that set
            // it.
            if (cooldown > 0)
                cooldown--;

            // Amazon wins a tie with tappx, and is picked whatever the quotients when Play
            // services are unavailable; tappx takes the rest, and a NullBannerAd results when both
            // rates are 0.
            if (amazonBannerRate > 0 && (amazonDiv <= tappxDiv || playServicesUnavailable)) {
                amazonBannerCount++;
                return AmazonAds.addBannerToView(activity, adViewId, alwaysLocateOnTop);
            } else if (tappxBannerRate > 0) {
                tappxBannerCount++;
                return TappxAds.addBannerToView(activity, adViewId, alwaysLocateOnTop);
            } else {
                return new NullBannerAd();
            }
        }
    }

    public static InterstitialAd2 nextInterstitial(Activity activity, boolean showVideoAds) {
        synchronized (lock) {
            if (adsDisabled) {
                if (!checkConfig(activity))
                    return new NullInterstitialAd();
            }

            // While the avoid flag is set and nanoTime has not passed the deadline, nothing is
            // served or counted.
            if (avoidInterstitial && System.nanoTime() <= interstitialAvoidUntil)
                return new NullInterstitialAd();

            loadCounts(activity);

            // The same quotient rule as nextBanner, applied to the interstitial counts and rates.
            int admobDiv = (admobInterstitialRate > 0 ? admobInterstitialCount / admobInterstitialRate : Integer.MAX_VALUE);
            int amazonDiv = (amazonInterstitialRate > 0 ? amazonInterstitialCount / amazonInterstitialRate : Integer.MAX_VALUE);
            int tappxDiv = (tappxInterstitialRate > 0 ? tappxInterstitialCount / tappxInterstitialRate : Integer.MAX_VALUE);
            if (debug)
                Log.v(logTag, "Inters(AdMob/Amazon) count=" + admobInterstitialCount + "/" + amazonInterstitialCount + "/" + tappxInterstitialCount + " div=" + admobDiv + "/" + amazonDiv + "/" + tappxDiv);

            // The same overflow guard as for banners: one rate comes off each count, which keeps
            // the quotient order.
            if (admobInterstitialCount + amazonInterstitialCount + tappxInterstitialCount > Short.MAX_VALUE
                    && admobInterstitialCount >= admobInterstitialRate
                    && amazonInterstitialCount >= amazonInterstitialRate
                    && tappxInterstitialCount >= tappxInterstitialRate) {
                admobInterstitialCount -= admobInterstitialRate;
                amazonInterstitialCount -= amazonInterstitialRate;
                tappxInterstitialCount -= tappxInterstitialRate;
            }

            if (cooldown == 0
                    && !playServicesBroken
                    && admobDiv <= amazonDiv
                    && admobDiv <= tappxDiv
                    && !playServicesUnavailable) {
                try {
                    admobInterstitialCount++;
                    // One admob count covers both rewarded video and plain interstitials;
                    // showVideoAds only picks which one is built, and the other networks always
                    // get a plain interstitial.
                    return showVideoAds ? AdmobAds.createRewardedVideo(activity) : AdmobAds.createInterstitial(activity);
                } catch (AdmobException e) {
                    cooldown = 100;
                } catch (AdmobLoadException e) {
                    playServicesBroken = true;
                }
            }

            if (cooldown > 0)
                cooldown--;

            // The same fallback as for banners: amazon wins ties or any unavailable-services case,
            // tappx takes the rest, and a null ad results when both rates are 0.
            if (amazonInterstitialRate > 0 && (amazonDiv <= tappxDiv || playServicesUnavailable)) {
                amazonInterstitialCount++;
                return AmazonAds.createInterstitial(activity);
            } else if (tappxInterstitialRate > 0) {
                tappxInterstitialCount++;
                return TappxAds.createInterstitial(activity);
            } else {
                return new NullInterstitialAd();
            }
        }
    }

    /**
     * Per-instance flag that only the lifecycle methods below change; it is false until onResume
     * runs.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * mark the ad as not visible on pause
     */
    public void onPause() {
        visible = false;
        if (debug) Log.v(logTag, "onPause(visible=false)");
    }

    /**
     * mark the ad as visible on resume
     */
    public void onResume() {
        visible = true;
        if (debug) Log.v(logTag, "onResume(visible=true)");
    }

    /**
     * mark the ad as not visible on destroy
     */
    public void onDestroy() {
        visible = false;
        if (debug) Log.v(logTag, "onDestroy(visible=false)");
    }

    /**
     * set the user gender
     */
    public static void setUserGender(UserGender gender) {
        AdManager.userGender = gender;
    }

    /**
     * define the exact date for test purposes
     */
    public static void setTestDate(Date testDate) {
        AdManager.testDate = testDate;
    }

    /**
     * Each gender carries a numeric code in value, with Unknown as 0; the choice is stored through
     * setUserGender.
     */
    public enum UserGender {
        Male(1),
        Female(2),
        Unknown(0);

        public final int value;

        UserGender(int value) {
            this.value = value;
        }
    }

    /**
     * AskAndThrow lets checkPlayServices show the Play services dialog before throwing, while
     * JustThrow throws without it.
     */
    public enum ErrorPolicy {
        AskAndThrow,
        JustThrow
    }
}
