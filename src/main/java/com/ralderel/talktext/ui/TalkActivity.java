/*
 * An abstract base screen that ties the shared TalkPlayer, the keep-loaded service, banner and
 * interstitial ads, the clipboard and the last-read source together for the screens that extend
 * it. onCreate and onStart start the service and take a keep-active handle, which onStop and
 * onDestroy release. applyDisplaySettings refreshes app settings and attaches the player to this
 * activity, so primaryTitleBar must be set before it runs. Static fields are shared by every
 * instance: the clipboard, the saved title, text and URL, lastSourcePair, the ad retry flag and
 * the one-time billing prompt flag. loadSettings restores playback from settings and seeds the
 * saved values, which persistSettings later compares against before writing.
 */
package com.ralderel.talktext.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.services.ServiceRegistry;
import com.ralderel.cafecore.util2.CancelSource;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.Pair;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.cafedroid.accessibility.AccessibilityState;
import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.ads.BannerAd;
import com.ralderel.cafedroid.ads.InterstitialAd2;
import com.ralderel.cafedroid.ads.admob.AdmobAds;
import com.ralderel.cafedroid.ads.amazon.AmazonAds;
import com.ralderel.cafedroid.control.DeviceAdminHelper;
import com.ralderel.cafedroid.progress.ProgressController;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.cafedroid.share.Clipboard;
import com.ralderel.cafedroid.share.ClipboardProvider;
import com.ralderel.cafedroid.share.LegacyClipboardProvider;
import com.ralderel.cafedroid.share.ModernClipboardProvider;
import com.ralderel.cafedroid.speech.SpeechListener;
import com.ralderel.cafedroid.util.FileChooser;
import com.ralderel.gutenberg.BookCatalog;
import com.ralderel.talktext.App;
import com.ralderel.talktext.KeepLoadedService;
import com.ralderel.talktext.database.QueueHelper;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.talktext.tweet.TweetPrompt;

import java.util.concurrent.TimeUnit;

public abstract class TalkActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, SpeechListener, TalkPlayer.PlayerListener
{

    /**
     * Shared by every instance; when set, the next initAds call uses 5 and a 30 minute interval
     * instead of 1 and 4 hours, and a successful initAds clears it.
     */
    protected static volatile boolean adRetryFlag;

    /**
     * Passed to AmazonAds.setFloorPrice at the start of initAds.
     */
    private final long AMAZON_FLOOR_PRICE = 12345L;

    /**
     * Created only if missing in initHelpers, but always replaced with a new instance at the end
     * of initAds.
     */
    protected volatile DeviceAdminHelper deviceAdminHelper = null;

    /**
     * Shared across instances.
     */
    protected static volatile Clipboard clipboard;

    /**
     * The player, queue database and catalog are the App-wide instances, read once when this
     * activity is constructed.
     */
    public final TalkPlayer speechController = App.player;
    public final QueueHelper database = App.database;
    public final BookCatalog bookCatalog = App.bookCatalog;
    /**
     * Stays null until initAds runs; the lifecycle methods check for null before using it.
     */
    protected BannerAd adBanner = null;
    protected InterstitialAd2 adScheduler = null;

    /**
     * applyDisplaySettings dereferences this without a null check, so a subclass must assign it
     * first.
     */
    protected ProgressController primaryTitleBar = null;
    protected ProgressController secondaryTitleBar = null;

    protected volatile TweetPrompt tweetPrompt = null;
    /**
     * Both caches start at -1, so the first applyDisplaySettings reports a theme change unless
     * App.refreshSettings itself returns -1.
     */
    protected volatile int cachedFontSize = -1;
    protected volatile int cachedThemeId = -1;

    /**
     * This screen's own hold on the keep-loaded service.
     */
    protected volatile CancelSource.Token serviceHandle;

    /**
     * Shared across instances.
     */
    protected static volatile Pair<String, String> lastSourcePair;

    // these are to verify that don't do more settings updates than needed
    protected static volatile String savedTitle, savedText, savedUrl;

    // this flag is to prevent the showing of more than one Billing Prompt
    private static volatile boolean billingPromptShown = false;

    /**
     * Tag for the android Log calls; the Logger2 below is used for the trace output.
     */
    private static final String logTag = "c";


    private static final Logger2 log = Logger2.getLogger(TalkActivity.class);


    public static volatile AccessibilityState accessibility = App.accessibility;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        log.trace("onCreate.0");
        super.onCreate(savedInstanceState);
        log.trace("onCreate.1");

        // The service is started and a keep-active handle is taken here and again in onStart,
        // which replaces this one.
        KeepLoadedService.start(this);
        // Holding this handle keeps the service active until onStop or onDestroy releases it.
        serviceHandle = KeepLoadedService.keepActive();


        log.trace("onCreate.2");
    }


    @Override protected void onStart()
    {
        log.trace("onStart.0");
        super.onStart();
        // The banner is resumed here and, after being resolved, again in onResume.
        if (adBanner != null) { adBanner.onResume(); }

        KeepLoadedService.start(this);
        serviceHandle = KeepLoadedService.keepActive();
        log.trace("onStart.1");
    }


    @Override protected void onResume()
    {
        log.trace("onResume.0");

        if (adBanner != null)
        {
            // resolve may return a different banner, so the field is reassigned before resume is
            // called on the result.
            adBanner = adBanner.resolve();
            adBanner.onResume();
        }

        super.onResume();

        log.trace("onResume.1");
    }


    @Override protected void onPause()
    {
        log.trace("onPause.0");
        super.onPause();
        log.trace("onPause.1");
    }


    @Override protected void onStop()
    {
        if (debugMode) { Log.d(logTag, "onStop"); }
        super.onStop();
        // Releases the handle taken in onStart; serviceHandle is never null here because onCreate
        // has already assigned it.
        serviceHandle.release();
    }


    @Override protected void onDestroy()
    {
        if (debugMode) { Log.d(logTag, "onDestroy"); }

        if (adBanner != null)
        {
            // The banner is destroyed before the service handle is released and before the
            // superclass tears down.
            adBanner.onDestroy();
        }

        serviceHandle.release();
        super.onDestroy();
    }

    @Override protected void initHelpers()
    {
        super.initHelpers();

        // Existing instances are kept. clipboard is static, so it is created once and shared by
        // every activity instance.
        deviceAdminHelper = (deviceAdminHelper == null) ? new DeviceAdminHelper(this) : deviceAdminHelper;
        clipboard = (clipboard == null) ? createClipboard() : clipboard;
    }

    /**
     * Sets up the banner and the interstitial ads.
     */
    protected void initAds()
    {
        try
        {
            // Example: with adRetryFlag false the interstitial gets 1, 29, 49, 14,400,000 ms and
            // 5000; with it true the first and fourth become 5 and 1,800,000 ms.
            AmazonAds.setFloorPrice(AMAZON_FLOOR_PRICE);

            // setup admob
            AdManager.ErrorPolicy errorPolicy = App.flavor.askOnErrors ?
                    AdManager.ErrorPolicy.AskAndThrow :
                    AdManager.ErrorPolicy.JustThrow;
            AdmobAds.setErrorPolicy(errorPolicy);

            // The banner is placed into the view with id mainLayout, so the subclass layout must
            // contain it.
            adBanner = AdManager.nextBanner(this, R.id.mainLayout, true);

            adScheduler = AdManager.nextInterstitial(this, false).loadAndShow(
                    adRetryFlag ? 5 : 1,
                    29,
                    49,
                    adRetryFlag ? (30 * 60 * 1000) : (4 * 60 * 60 * 1000), // 30 minutes or 4 hours
                    5000);

            // Reached only if both ads were set up without throwing; after an OutOfMemoryError the
            // flag keeps its value for the next call.
            adRetryFlag = false;
        }
        catch (OutOfMemoryError oom)
        {
            // Only OutOfMemoryError is caught; any other exception from ad setup still propagates
            // after the finally block runs.
            Log.e(logTag, "out of memory", oom);
            dialogHelper.showAlert(R.string.app_name_long, R.string.out_of_memory, R.string.ok);
        }
        finally
        {
            // Runs even when ad setup throws, so deviceAdminHelper and clipboard are set
            // afterwards. Unlike in initHelpers, deviceAdminHelper is replaced with a new instance
            // here.
            deviceAdminHelper = new DeviceAdminHelper(this);
            clipboard = (clipboard == null) ? createClipboard() : clipboard;
        }
    }


    private Clipboard createClipboard()
    {
        // Both providers are registered for ClipboardProvider before the Clipboard instance is
        // requested.
        ServiceRegistry.register(ClipboardProvider.class, LegacyClipboardProvider.class);
        ServiceRegistry.register(ClipboardProvider.class, ModernClipboardProvider.class);
        return Clipboard.getInstance(this);
    }


    /**
     * Offers a browser when the activity was started to view an ad url.
     *
     * @return true if the intent was handled
     */
    public boolean handleViewIntent()
    {
        // get the action from the intent that started this activity if any
        String action = null;

        Intent intent = getIntent();
        // A null intent leaves action null, so the ACTION_VIEW test below fails and false is
        // returned.
        if (intent != null) {  action = intent.getAction();  }

        // only if we open the app for it, we will try to process the input
        if (Intent.ACTION_VIEW.equals(action))
        {
            if ((intent.getData() != null) &&
                    AdmobAds.isAdUrl(intent.getData().toString().toLowerCase()))
            {
                openInBrowser(intent);
                return true;
            }
        }
        return false;
    }


    public void openInBrowser(Intent intent)

    {
        String title = getString(R.string.choose_web_browser);
        // Request code 123 is not handled in onActivityResult, so its result falls through to the
        // superclass.
        FileChooser.chooseIntent(this, title, 123, intent);
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(logTag, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode)
        {
            case 7004:
                // For request 7004 the result code and data are ignored; settings are simply
                // reloaded.
                applyDisplaySettings();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Reloads the settings and attaches the player to this activity.
     *
     * @return whether {@code cachedThemeId} changed
     */
    protected boolean applyDisplaySettings()
    {
        // Only a theme change makes this return true; a new font size is cached but not reported.
        boolean change = false;

        int fontSize = App.refreshTextStyle();
        if (cachedFontSize != fontSize)
        {
            cachedFontSize = fontSize;
        }

        int newThemeId = App.refreshSettings();
        if (cachedThemeId != newThemeId)
        {
            change = true;
            cachedThemeId = newThemeId;
        }

        speechController.reloadSettings();
        // Progress text is shown in the title bar only when the setting asks for it; otherwise the
        // mode is NONE.
        TitleBarStyles.Mode mode =
                (settings.showProgressText()) ?
                        TitleBarStyles.Mode.BAR_TEXT :
                        TitleBarStyles.Mode.NONE;

        primaryTitleBar.setMode(mode);

        // A new TweetPrompt is built on every call and handed to the player in attach below.
        tweetPrompt = new TweetPrompt(this, settings, speechController, dialogHelper, logger);

        // This activity is passed to attach twice, once before mainHandler and once after it.
        speechController.attach(this, mainHandler, this, tweetPrompt);
        speechController.setPlayFlags(primaryTitleBar, true, true, true);

        return change;
    }


    @Override public void onSpeechStop()
    {
        // ask for a purchase only once, after at least 30 minutes of playing
        if (!billingPromptShown && !App.hasAnyPurchase() && speechController.isAutoAdvance())
        {
            TalkPlayer.PlayState state = speechController.getState();
            if (
                    (state == TalkPlayer.PlayState.PLAYING) ||
                            (state == TalkPlayer.PlayState.FORWARD) ||
                            (state == TalkPlayer.PlayState.FORWARD_QUEUE))
            {
                long millis = speechController.getTotalMillis();
                // Example: 1,500,000 ms played is 25 minutes; with a session count of 5 the total
                // is 30, which meets the threshold below.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) + speechController.getSessionCount();

                if ((minutes >= 30) && (!billingPromptShown))
                {
                    // Set before posting so that another stop arriving before the dialog appears
                    // cannot queue a second prompt.
                    billingPromptShown = true;

                    try
                    {
                        // Auto-advance is switched off before the dialog is posted, which also
                        // keeps the first condition above from matching again.
                        speechController.setAutoAdvance(false);
                        String title = getString(R.string.activity_billing);
                        String message = getString(R.string.tip_billing_text);

                        // title and message are read here on the calling thread and captured by
                        // the posted runnable.
                        mainHandler.post(new Runnable() { @Override public void run() {
                            try
                            {
                                // the activity may be closing by the time this runs
                                if (!isFinishing())
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TalkActivity.this);
                                    builder.setMessage(message).setTitle(title)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.ok, positiveClickListener)
                                            .setNegativeButton(R.string.cancel, negativeClickListener);

                                    AlertDialog warnDialog = builder.create();
                                    billingPromptShown = true;
                                    warnDialog.show();
                                }
                            }
                            catch (Exception ex) { billingPromptShown = false; }
                        }});
                    }
                    catch (Exception ex) { billingPromptShown = false; }
                }
            }
        }
    }


    /**
     * Both buttons clear the flag, so the prompt can appear again on a later stop once
     * auto-advance is back on.
     */
    final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener()
    {
        @Override public void onClick(DialogInterface dialogInterface, int i)
        {
            billingPromptShown = false;
            App.showShop(TalkActivity.this);
            analytics.event("talk", "button", "repeatYes").send();
        }
    };

    final DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener()
    {
        @Override public void onClick(DialogInterface dialogInterface, int i)
        {
            billingPromptShown = false;
            analytics.event("talk", "button", "repeatNo").send();
        }
    };


    /**
     * Handle clicks on the navigation icons
     *
     * @param item the item being selected
     */
    @Override public boolean onNavigationItemSelected(MenuItem item) { return onNavItemSelected(item); }

    /**
     * Only the editor item is handled and reported; the drawer is closed for every item, handled
     * or not.
     */
    public boolean onNavItemSelected(MenuItem item)
    {
        boolean handled = false;

        int itemId = item.getItemId();

        if (R.id.nav_editor == itemId)
        {
            App.showEditor(this, speechController.getSourceText());
            handled = true;
            analytics.event("talk", "nav", "editor").send();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Assumes the subclass layout has a drawer_layout view; without it this line throws.
        drawer.closeDrawer(GravityCompat.START);

        return handled;
    }


    protected void loadSettings()
    {
        // Any current speech is released before playback is restarted from the stored source.
        speechController.releaseSpeech();

        // Missing title or text fall back to empty strings; the URL is used as stored.
        String title = IntParser.valueOrDefault(settings.getLastTitle(), "");
        savedTitle = title;
        String text = savedText = IntParser.valueOrDefault(settings.getLastText(), "");
        String sourceUrl = settings.getLastUrl();

        // restore speechController left over
        savedUrl = sourceUrl;
        // The saved title, text and URL are set before playback starts so that persistSettings
        // sees no change until the player's source differs.
        speechController.startPlayback(0L, null, sourceUrl, title, text, 0);
        // persistSettings compares the first element of this pair, the source URL, against
        // savedUrl.
        lastSourcePair = new Pair<>(sourceUrl, title);
    }


    protected void persistSettings()
    {
        // Nothing is written until settings exist and the player has a speaker.
        if (settings != null && speechController.hasSpeaker())
        {
            String newTitle = StringJoiner.join(new String[]{speechController.getSourceTitle(), ""});
            String newText = StringJoiner.join(new String[]{speechController.getSourceText(), ""});

            // avoid updating the settings when nothing changed
            if (!newTitle.equals(savedTitle) || !newText.equals(savedText) || !IntParser.isEqual(
                    Pair.firstOf(lastSourcePair), savedUrl))
            {
                settings.setLastTitle(newTitle);
                settings.setLastText(newText);
                settings.setLastUrl(Pair.firstOf(lastSourcePair));
                settings.save();
                // The saved copies are updated only after settings.save, so a throwing save leaves
                // them unchanged and the next call retries.
                savedTitle = newTitle;
                savedText = newText;
                savedUrl = Pair.firstOf(lastSourcePair);
            }
        }
    }

}
