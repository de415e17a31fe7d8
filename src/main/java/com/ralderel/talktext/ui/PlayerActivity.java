/*
 * Main player screen of the app: it turns whatever the launch intent carries (an opened file or
 * URI, a shared text bundle, the clipboard, or the stored session) into a source for
 * speechController, then reflects the player's state on the control buttons, the paragraph list
 * and the volume panel. onCreate binds views, copies settings into static flags, routes the launch
 * intent and only then wires the playback buttons, while onPostCreate sets up the toolbar, drawer
 * and adaptive action menu. Speech callbacks may arrive off the main thread, so view updates are
 * posted to mainHandler, and the playing paragraph and sentence are shared with the list adapter
 * through a small lock. A static activeInstance keeps a single live player, and the static
 * volatile flags mirror settings for every instance.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.io.TextFiles;
import com.ralderel.cafecore.net.UriUtils;
import com.ralderel.cafecore.util2.ChangeDetector;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.LocaleMatcher;
import com.ralderel.cafecore.util2.Pair;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.cafecore.util2.WeakCache;
import com.ralderel.cafedroid.controls.AdaptiveActionMenu;
import com.ralderel.cafedroid.control.VolumeControl;
import com.ralderel.cafedroid.dialog.DidYouKnowDialog;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.cafedroid.speech.SpeechEngine;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.cafedroid.ui.util.ScreenUtils;
import com.ralderel.cafedroid.util.FileChooser;
import com.ralderel.cafedroid.util.StoragePermissions;
import com.ralderel.talktext.App;
import com.ralderel.talktext.KeepLoadedService;
import com.ralderel.talktext.PdfTextLoader;
import com.ralderel.talktext.ShareMessage;
import com.ralderel.talktext.TextStyle;
import com.ralderel.talktext.TipsFactory;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.talktext.test.TestLoopRunner;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Receives drawer and toolbar menu clicks through the two listener interfaces and speech events
 * through the callbacks it overrides from NavDrawerActivity, which also supplies speechController,
 * settings, analytics, logger, mainHandler and the other shared helpers used below.
 */
public class PlayerActivity extends NavDrawerActivity implements NavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener {

    /**
     * This group of flags is copied from settings by applyDisplaySettings in onCreate and on every
     * onStart. They are static, so every instance shares one copy, and volatile, so a write on one
     * thread is visible to a read on any other.
     */
    static volatile boolean autoScreenLock = false;
    static volatile boolean autoReadClipboard = false;
    static volatile boolean keepServiceLoaded = false;
    static volatile boolean clearClipboardAfterRead = false;
    /**
     * Holds 2 only until the first applyDisplaySettings call overwrites it with the stored reader
     * layout.
     */
    static volatile int readerLayout = 2;
    static volatile boolean skipEngineDialog = false;
    static volatile boolean showProgressInTitle = false;
    static volatile boolean showPercentInTitle = false;
    static volatile boolean saveTitleOnChange = false;
    public volatile static boolean pendingAutoPlay = false;
    /**
     * Read by handleLaunchIntent into autoPlayPending for a share intent and then cleared at the
     * end of that method, so it affects a single launch only.
     */
    public volatile static boolean autoPlayIntent = false;

    private static final String TAG = PlayerActivity.class.getSimpleName();

    /**
     * Static, so it is created once in the first onPostCreate and reused, with its adaptive
     * ordering, by later instances and recreations.
     */
    private static volatile AdaptiveActionMenu actionMenu = null;
    volatile boolean introShown = false;
    CoordinatorLayout snackBarLayout = null;
    TextView titleView = null;
    ListView paragraphList = null;
    LinearLayout volumeLayout = null;
    SeekBar volumeBar = null;
    TextView volumeText = null;
    ImageButton volumeUpButton = null;
    ImageButton volumeDownButton = null;
    volatile int homeExtraState = 0;
    View homeExtraPanel1 = null;
    View homeExtraPanel2 = null;
    View homeExtraPanel3 = null;
    View homeSearchPanel = null;
    ImageButton copyButton = null;
    ImageButton pasteButton = null;
    ImageButton cutButton = null;
    ImageButton saveButton = null;
    ImageButton fileButton = null;
    ImageButton shareLinkButton = null;
    ImageButton sendToButton = null;
    ImageButton getWebButton = null;
    ImageButton keepButton = null;
    ImageButton goToButton = null;
    ImageButton sleepImageButton = null;
    Button sleepTextButton = null;
    ImageButton timerImageButton = null;
    Button timerTextButton = null;
    ImageButton getWebAllButton = null;
    ImageButton forkButton = null;
    ImageButton forwardButton = null;
    EditText searchEdit = null;
    ImageButton searchPrevButton = null;
    ImageButton searchNextButton = null;
    ToggleButton toggleExtra = null;
    ToggleButton toggleVolume = null;
    public ToggleButton toggleDetectLang = null;
    ToggleButton togglePhrase = null;
    ToggleButton toggleAuto = null;
    ImageButton loopButton = null;
    ImageButton prevButton = null;
    ImageButton nextButton = null;
    ImageButton stopButton = null;
    ImageButton playButton = null;
    ImageButton pauseButton = null;
    ImageButton resumeButton = null;
    ImageButton engineInstallButton = null;
    /**
     * Set from autoPlayIntent for a share intent; onSpeechPlay reads it once to allow an early
     * exit and to skip the screen-lock step for that play, then clears it.
     */
    private volatile boolean autoPlayPending = false;
    /**
     * Keeps auto-play to at most one run per loaded source; every load path in handleLaunchIntent
     * resets it to false and onSpeechInitiated sets it when auto-play fires.
     */
    private volatile boolean autoStartDone = false;
    private volatile boolean wasPlaying = false;
    /**
     * True from onCreate until the end of the first onStart, so that onStart refreshes player
     * state only on the first start and reads the clipboard only on later starts.
     */
    private volatile boolean firstStart = false;
    volatile String volumeLabel = "";
    /**
     * Static so the cursor choice survives recreation; it selects the editable paragraph layout
     * and turns on highlighting of the spoken sentence.
     */
    private static volatile boolean cursorMode = false;
    /**
     * Guards cursorParagraph and cursorOffset as a pair, so the adapter never reads a paragraph
     * from one update and an offset from another.
     */
    private final Object cursorLock = new Object();
    /**
     * One-based paragraph number reported by onSpeechPlaying; the adapter matches it against
     * position + 1, and 0 never matches a row.
     */
    private volatile int cursorParagraph = 0;
    private volatile int cursorOffset = 0;
    volatile boolean readOnlyMode = false;
    /**
     * Rebuilt in onSpeakerReady for every new source; null until the first source is ready, which
     * is why its users check it before notifying.
     */
    private volatile ArrayAdapter paragraphAdapter = null;
    /**
     * Last row scrolled to, kept so repeated reports for the same paragraph do not restart the
     * smooth scroll.
     */
    private volatile int lastScrollPosition = 0;
    /**
     * Last locale seen by onSpeechPlaying, used only to log a locale once when it changes.
     */
    private volatile Locale currentLocale = null;
    private AlertDialog tipDialog;
    private volatile AlertDialog screenLockDialog;

    /**
     * Static, so the Crashlytics kit is built at most once per process even when the activity is
     * created again.
     */
    private static volatile Fabric crashlyticsKit = null;
    private volatile PdfTextLoader pdfLoader;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Each lifecycle method here wraps its body in a Firebase Performance trace and stops it
        // on every return path, including the early ones.
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onCreateTrace");
        // Records launcher-activity timing for the start-up trace; onStart and onResume add their
        // own timestamps.
        AppStartTrace.setLauncherActivityOnCreateTime(PlayerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        setTitle(R.string.activity_player);

        // When handleViewIntent reports the intent as handled, the activity finishes before any
        // view is bound, so nothing below may run on that path.
        if (handleViewIntent()) {
            finish();
            trace.stop();
            return;
        }

        initHelpers();
        initAds();
        bindViews();
        // Set after bindViews and before applyDisplaySettings; onStart clears it at the end of the
        // first start.
        firstStart = true;
        // Its recreate result is ignored here, but it must run before handleLaunchIntent, which
        // reads autoReadClipboard and clearClipboardAfterRead.
        applyDisplaySettings();
        if (!handleLaunchIntent()) {
            trace.stop();
            return;
        }
        // The playback buttons get their listeners only after the launch intent has been routed,
        // so a click cannot act on a source that is still being set up.
        bindControlButtons();

        // The toggle's "on" text becomes the label prefix of the volume readout, for example
        // "Volume 40%" when the label is "Volume".
        volumeLabel = toggleVolume.getTextOn().toString();
        VolumeControl audio = speechController.getVolumeControl();
        // The seek bar range is set only when a volume control exists; otherwise it keeps its
        // layout maximum.
        if (audio != null) {
            volumeBar.setMax(audio.getMaxVolume());
        }
        // The panel's starting visibility follows the toggle, which bindViews has already bound to
        // the "ui.volume" setting.
        volumeLayout.setVisibility(toggleVolume.isChecked() ? View.VISIBLE : View.GONE);
        // Syncs the bar and readout with the current volume; a stored volume of 0 also pauses
        // speech here through the pausedByVolume rule.
        updateProgressDisplay();

        // At most one prompt is shown per creation: the changelog first; if it is not shown, a
        // tip; and only if no tip dialog is returned, the update snackbar.
        if (!introShown) {
            if (!showChangelogDialog(false)) {
                tipDialog = createTipDialog();
                if (tipDialog == null) {
                    showUpdateSnackbar();
                }
            }
        }

        // Attaches the shared App.tweetSender to this activity and its logger.
        App.tweetSender.attach(this, logger);

        // The newest player replaces any earlier instance, which is finished here; onDestroy
        // clears the reference only if it still points to this instance.
        Activity lastPlayer = activeInstance.getAndSet(this);
        if (lastPlayer != null) {
            lastPlayer.finish();
        }

        // One config flag controls both crash reporting and the telemetry flags passed below.
        boolean enableCrashlytics = settings.config().enabled;

        // Crashlytics is built and registered once per process and only when enabled; turning the
        // flag off later does not undo a kit already registered.
        if ((crashlyticsKit == null) && enableCrashlytics) {
            crashlyticsKit = new Fabric.Builder(this).kits(new Crashlytics()).build();
            Fabric.with(crashlyticsKit);
        }

        // Reconfigured on every creation, so a changed flag takes effect on the next onCreate.
        Telemetry.configure(Telemetry.Backend.Firebase, enableCrashlytics, enableCrashlytics);

        trace.stop();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onPostCreateTrace");
        // Runs after onCreate has bound views, so the toolbar and drawer found below already
        // exist.
        super.onPostCreate(savedInstanceState);

        // toolbar setup
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer toggle draws the navigation icon on the toolbar and opens and closes the
        // drawer with the two accessibility strings.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Reuses the static menu when one exists; the numbers are passed as they stand to
        // AdaptiveActionMenu.
        actionMenu = (actionMenu != null) ? actionMenu : new AdaptiveActionMenu(this, "playerActionMenu", 2, 1, 2);

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Toolbar item clicks go through the listener that actionMenu returns for this activity,
        // not straight to onMenuItemClick.
        toolbar.setOnMenuItemClickListener(actionMenu.setMenuListener(this));
        // Synced after the listener is added so the indicator matches the drawer's current open or
        // closed state.
        toggle.syncState();

        instanceCount.get();

        trace.stop();
    }

    /**
     * Static so the "no languages enabled" fallback in onLanguageNotAvailable runs at most once
     * per process.
     */
    private static volatile boolean languageWarningShown = false;
    public volatile static String lastText = null;
    /**
     * Static lock shared by every instance; it serialises the wasPlaying snapshot in onStop and
     * the long-click seek handling.
     */
    private static final Object stateLock = new Object();
    /**
     * Public so other code can reach the live player; empty before the first onCreate and after
     * the live instance is destroyed.
     */
    public static final AtomicReference<PlayerActivity> activeInstance = new AtomicReference<>(null);

    @Override
    protected void onStart() {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onStartTrace");
        AppStartTrace.setLauncherActivityOnStartTime(PlayerActivity.class.getName());
        super.onStart();

        // A true result means the display settings need a recreated activity, so the rest of
        // onStart is skipped and runs again in the new instance.
        if (applyDisplaySettings()) {
            Log.d(TAG, "recreate");
            activityRecreator.recreate();
            trace.stop();
            return;
        }

        // Only the start that directly follows onCreate refreshes the player state.
        if (firstStart) {
            speechController.refreshState();
        }

        // On a return to the screen, but not on the first start and not while the speaker is busy,
        // new clipboard text is read aloud at once.
        if (autoReadClipboard && !firstStart && !speechController.isSpeakerBusy()){
            String tmpText = readClipboardText();
            if (tmpText != null && tmpText.length() != 0) {
                speechController.startPlayback(0L, null, null, "", tmpText, 0);
                // Clearing resumedOnce keeps the auto-exit and early-exit rules, which require it,
                // from closing the screen after clipboard playback.
                resumedOnce = false;
            }
        }

        // User properties are refreshed on every start, so they follow the current settings and
        // totals.
        reportSessionStats();
        // From here on onStart treats itself as a later start.
        firstStart = false;

        trace.stop();
    }

    /**
     * Sends analytics user properties describing purchase state, reading totals, screen class,
     * languages and the last speech engine; remote config is refreshed first so getCountryCode can
     * use the latest values.
     */
    private void reportSessionStats() {
        remoteConfig.refresh();
        long storedChars = speechController.getStoredChars();
        // Stored time is kept in milliseconds and reported in whole seconds, for example 125000 ms
        // becomes 125.
        long storedSecs = TimeUnit.MILLISECONDS.toSeconds(speechController.getStoredMillis());
        // Both totals pass through StringJoiner.toCount before they are logged and sent.
        int count = StringJoiner.toCount(storedChars);
        int time = StringJoiner.toCount(storedSecs);
        ScreenUtils.DensityBucket dpi = ScreenUtils.getDensityBucket(this);
        ScreenUtils.ScreenLayoutSize layoutSize = ScreenUtils.getScreenLayoutSize(this);
        // The enabled-language array is turned into one string through the cached formatter, for
        // example {"en", "de"} becomes "[en, de]".
        String languages = arrayFormatter.get(BaseActivity.settings.getEnabledLanguages());
        SpeechEngine.EngineType lastEngine = speechController.getSpeechMode();

        Log.d(TAG, "read_count=" + count);
        Log.d(TAG, "read_time=" + time);
        Log.d(TAG, "dpi=" + dpi + " layout=" + layoutSize);

        // User properties are strings, so booleans and counts are converted with toString.
        analytics.setUserProperty("premium", Boolean.toString(App.hasAnyPurchase()));
        analytics.setUserProperty("premium_purchase", Boolean.toString(App.isPurchasedForever()));
        analytics.setUserProperty("premium_subscription", Boolean.toString(App.isSubscribed()));
        analytics.setUserProperty("morse", Boolean.toString(settings.isMorseEnabled()));
        analytics.setUserProperty("read_count", Integer.toString(count));
        analytics.setUserProperty("read_time", Integer.toString(time));
        analytics.setUserProperty("dpi", dpi.name());
        analytics.setUserProperty("layout", layoutSize.name());
        analytics.setUserProperty("dpi_layout", dpi.name() + "-" + layoutSize.name());
        // Device language as an ISO three-letter code, such as "eng".
        analytics.setUserProperty("lang", Locale.getDefault().getISO3Language());
        analytics.setUserProperty("country", remoteConfig.getCountryCode());
        analytics.setUserProperty("languages", languages);
        // An empty string is sent when no engine has been chosen yet.
        analytics.setUserProperty("voice_tts_last", lastEngine != null ? lastEngine.name() : "");
    }

    @Override
    protected void onResume() {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onResumeTrace");
        AppStartTrace.setLauncherActivityOnResumeTime(PlayerActivity.class.getName());
        super.onResume();

        // The service is told of resume and pause only while keepServiceLoaded is on, so the two
        // notifications stay paired.
        if (keepServiceLoaded) {
            KeepLoadedService.onActivityResumed();
        }

        trace.stop();
    }

    @Override
    protected void onPause() {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onPauseTrace");

        // A tip still showing is dismissed and dropped so it is not left attached to a window the
        // activity is leaving.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        if (keepServiceLoaded) {
            KeepLoadedService.onActivityPaused();
        }

        // Settings are saved on pause and again on stop, so changes survive even if the process is
        // ended while the activity is in the background.
        persistSettings();

        super.onPause();

        trace.stop();
    }

    @Override
    protected void onStop() {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onStopTrace");
        // Both dialogs are dismissed and dropped on stop, so neither is left showing after the
        // screen is hidden.
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
            languageDialog = null;
        }
        if (screenLockDialog != null && screenLockDialog.isShowing()) {
            screenLockDialog.dismiss();
            screenLockDialog = null;
        }

        // Speech keeps going in the background only when the keepPlaying setting is on.
        if (!BaseActivity.settings.current().keepPlaying) {
            speechController.stop();
        }

        persistSettings();

        super.onStop();
        // The playing flag is snapshotted under stateLock after super.onStop, and the finally
        // block stops the trace even if that query throws.
        try {
            synchronized (stateLock) {
                wasPlaying = speechController.isSpeechPlaying();
            }
        } finally {
            trace.stop();
        }
    }

    @Override
    protected void onDestroy() {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onDestroyTrace");
        // Clears the shared reference only when it still points here, so destroying an older,
        // replaced instance cannot erase the newer one.
        activeInstance.compareAndSet(this, null);
        // Without keepPlaying the speech engine is cancelled along with the activity.
        if (!BaseActivity.settings.current().keepPlaying) {
            speechController.cancelEngine();
        }

        super.onDestroy();

        trace.stop();
    }

    /**
     * Finds every view and attaches its listener; onCreate calls it before any field here is read,
     * because the flags and callbacks below touch these views.
     */
    private void bindViews() {
        this.snackBarLayout = (CoordinatorLayout) findViewById(R.id.snackBars);
        this.titleView = (TextView) findViewById(R.id.title);
        this.paragraphList = (ListView) findViewById(android.R.id.list);

        homeExtraPanel1 = findViewById(R.id.layout_home_extra1);
        homeExtraPanel2 = findViewById(R.id.layout_home_extra2);
        homeExtraPanel3 = findViewById(R.id.layout_home_extra3);
        homeSearchPanel = findViewById(R.id.layout_home_search);
        // All four extra panels start hidden; the "extra" toggle binding below decides what is
        // shown from the stored setting.
        homeExtraState = 0;
        homeExtraPanel1.setVisibility(View.GONE);
        homeExtraPanel2.setVisibility(View.GONE);
        homeExtraPanel3.setVisibility(View.GONE);
        homeSearchPanel.setVisibility(View.GONE);

        // extra buttons1
        copyButton = (ImageButton) findViewById(R.id.extra_copy);
        pasteButton = (ImageButton) findViewById(R.id.extra_paste);
        cutButton = (ImageButton) findViewById(R.id.extra_cut);
        saveButton = (ImageButton) findViewById(R.id.extra_save);
        fileButton = (ImageButton) findViewById(R.id.extra_file);

        // extra buttons2
        shareLinkButton = (ImageButton) findViewById(R.id.extraShareLink);
        sendToButton = (ImageButton) findViewById(R.id.extraSendTo);
        getWebButton = (ImageButton) findViewById(R.id.extraGetWeb);
        keepButton = (ImageButton) findViewById(R.id.extraKeep);
        goToButton = (ImageButton) findViewById(R.id.extraGoTo);

        // extra buttons3
        sleepImageButton = (ImageButton) findViewById(R.id.extraSleepImage);
        sleepTextButton = (Button) findViewById(R.id.extraSleepText);
        timerImageButton = (ImageButton) findViewById(R.id.extraTimerImage);
        timerTextButton = (Button) findViewById(R.id.extraTimerText);
        getWebAllButton = (ImageButton) findViewById(R.id.extraGetWebAll);
        forkButton = (ImageButton) findViewById(R.id.extraFork);
        forwardButton = (ImageButton) findViewById(R.id.extraForward);

        // extra find
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchPrevButton = (ImageButton) findViewById(R.id.searchPrev);
        searchNextButton = (ImageButton) findViewById(R.id.searchNext);

        // The title bar is created here and later passed to PdfTextLoader to show progress while a
        // PDF is converted.
        primaryTitleBar = TitleBarStyles.create(mainHandler, this, R.id.mainLayout, R.id.layout_home_extra3, TitleBarStyles.Mode.BAR_TEXT, TitleBarStyles.Size.MED);

        volumeLayout = (LinearLayout) findViewById(R.id.seekbar_view);
        volumeBar = (SeekBar) findViewById(R.id.seekbar_view_bar);
        // The listener reacts only to user drags, so the setProgress calls in
        // updateProgressDisplay do not feed back into the volume.
        volumeBar.setOnSeekBarChangeListener(volumeSeekListener);
        volumeText = (TextView) findViewById(R.id.seekbar_view_text);
        volumeUpButton = (ImageButton) findViewById(R.id.seekbar_view_add);
        volumeDownButton = (ImageButton) findViewById(R.id.seekbar_view_sub);
        toggleExtra = (ToggleButton) findViewById(R.id.toggleExtra);
        toggleVolume = (ToggleButton) findViewById(R.id.toggleVolume);
        toggleDetectLang = (ToggleButton) findViewById(R.id.toggle_detect_lang);
        togglePhrase = (ToggleButton) findViewById(R.id.toggle_phrase);
        toggleAuto = (ToggleButton) findViewById(R.id.toggle_auto);
        loopButton = (ImageButton) findViewById(R.id.player_loop);
        prevButton = (ImageButton) findViewById(R.id.player_prev);
        nextButton = (ImageButton) findViewById(R.id.player_next);
        stopButton = (ImageButton) findViewById(R.id.player_stop);
        playButton = (ImageButton) findViewById(R.id.player_play);
        pauseButton = (ImageButton) findViewById(R.id.player_pause);
        resumeButton = (ImageButton) findViewById(R.id.player_resume);
        engineInstallButton = (ImageButton) findViewById(R.id.engine_install);

        // A long press on a paragraph row jumps speech to that paragraph; see
        // itemLongClickListener.
        paragraphList.setOnItemLongClickListener(itemLongClickListener);
        volumeUpButton.setOnClickListener(volumeUpListener);
        volumeDownButton.setOnClickListener(volumeDownListener);
        copyButton.setOnClickListener(copyListener);
        pasteButton.setOnClickListener(pasteListener);
        cutButton.setOnClickListener(cutListener);
        saveButton.setOnClickListener(saveListener);
        fileButton.setOnClickListener(fileListener);
        shareLinkButton.setOnClickListener(shareLinkListener);
        sendToButton.setOnClickListener(sendToListener);
        getWebButton.setOnClickListener(getWebOneListener);
        keepButton.setOnClickListener(pinListener);
        goToButton.setOnClickListener(goToListener);
        sleepImageButton.setOnClickListener(sleepListener);
        // The image and text forms of the sleep and timer buttons share one listener each, since
        // onStateChanged shows only one form at a time.
        sleepTextButton.setOnClickListener(sleepListener);
        timerImageButton.setOnClickListener(timerListener);
        timerTextButton.setOnClickListener(timerListener);
        getWebAllButton.setOnClickListener(getWebAllListener);
        forkButton.setOnClickListener(forkListener);
        forwardButton.setOnClickListener(forwardListener);

        searchEdit.setOnKeyListener(searchKeyListener);
        searchPrevButton.setOnClickListener(searchPrevListener);
        searchNextButton.setOnClickListener(searchNextListener);

        // Each toggle is bound to a settings key, so its checked state is stored and restored; the
        // "extra" toggle also drives the four panel views.
        settings.bindToggleViews("extra", toggleExtra, new View[]{homeExtraPanel1, homeExtraPanel2, homeExtraPanel3, homeSearchPanel}, null, false);
        settings.bindCheckable("ui.volume", toggleVolume, volumeToggleListener, true);
        settings.bindCheckableWithListener("lang.detect", toggleDetectLang, detectLangListener);
        settings.bindCheckableSimple("phrase", togglePhrase);
        settings.bindCheckableSimple("auto", toggleAuto);
        // Runs after every binding is registered, so each bound control takes its stored value in
        // one pass.
        settings.refresh(true);
    }

    /**
     * Routes the launch intent: a VIEW intent with data loads that file or URI, a test-loop action
     * starts the runner, a share bundle is played, and otherwise the current session is resumed or
     * new clipboard text is read. Every path shown returns true.
     */
    private boolean handleLaunchIntent() {
        Intent newIntent = getIntent();
        String intentAction = (newIntent != null) ? newIntent.getAction() : null;
        // A VIEW intent without data falls through to the share and resume branches below.
        if ("android.intent.action.VIEW".equals(intentAction) && (newIntent.getData() != null)) {
            Log.d(TAG, "action:" + intentAction);
            Log.d(TAG, "intent:" + newIntent);
            speechController.releaseSpeech();
            // Setting resumedOnce lets the auto-play and auto-exit rules act on this opened
            // content.
            resumedOnce = true;
            autoStartDone = false;
            // The source starts with the load mode from current settings; loadContent resets it to
            // 0 when reading fails.
            loadContent(newIntent.getData(), settings.current().loadMode);
        } else if (intentAction != null && intentAction.equals("com.google.intent.action.TEST_LOOP")) {
            // Test-loop launches reset every auto-play and read-only flag so the runner starts
            // from a neutral state, and they skip the share, resume and clipboard handling below,
            // as an opened file does.
            Log.d(TAG, "action:" + intentAction);
            resumedOnce = false;
            autoStartDone = false;
            ready = false;
            readOnlyMode = false;
            autoPlayPending = false;
            new TestLoopRunner(this, newIntent, mainHandler).start();
        } else {
            Bundle extras;
            ShareMessage message;
            // The assignments chain so that extras and message are set only while the earlier
            // checks pass; a bundle that ShareMessage cannot parse falls to the resume branches.
            if (intentAction != null && (extras = newIntent.getExtras()) != null && (message = ShareMessage.fromBundle(extras)) != null) {
                Log.d(TAG, "action:" + intentAction);
                Log.d(TAG, "intent:" + newIntent);
                speechController.releaseSpeech();

                String title = message.subject;
                String tmpText = message.text;
                resumedOnce = true;
                autoStartDone = false;
                // ready is true only for the PLAY action; onSpeechInitiated consumes it to start
                // playback at once.
                ready = "talktexts.action.PLAY".equals(intentAction);
                speechController.play(0L, message.id, null, title, tmpText);
                // Only the READ action opens the text in read-only mode; any other share action
                // clears it.
                readOnlyMode = "talktexts.action.READ".equals(intentAction);
                autoPlayPending = autoPlayIntent;
            } else if (speechController.isSpeechPlaying()) {
                speechController.setState(TalkPlayer.PlayState.PLAYING);
                autoStartDone = false;
            } else if (speechController.isSpeechReady()) {
                speechController.setState(TalkPlayer.PlayState.PAUSED);
                autoStartDone = false;
            } else {
                // Clipboard text is consulted only when auto-read is enabled; readClipboardText
                // returns null for empty or already-seen text.
                String tmpText = autoReadClipboard ? readClipboardText() : null;
                if (tmpText != null) {
                    speechController.releaseSpeech();
                    String title = "";
                    String link = null;
                    if (tmpText == null || tmpText.length() == 0) {
                        title = IntParser.valueOr(settings.getSavedTitle(), "");
                        savedTitle = title;
                        tmpText = IntParser.valueOr(settings.getSavedText(), "");
                        savedText = tmpText;
                        link = settings.getSavedUrl();
                        savedUrl = link;
                    }
                    // Clipboard playback does not count as an opened source, so auto-exit cannot
                    // finish the screen afterwards.
                    resumedOnce = false;
                    autoStartDone = false;
                    speechController.startPlayback(0L, null, link, title, tmpText, 0);
                    // Remembers the link and title of the source just started.
                    lastSourcePair = new Pair<>(link, title);

                    // The clipboard is emptied only after its text has been handed to the player.
                    if (clearClipboardAfterRead) {
                        clearClipboard();
                    }
                } else {
                    // Without clipboard text, the stored settings and session are loaded instead.
                    loadSettings();
                    autoStartDone = false;
                }
            }
        }

        // Cleared on every path so a later launch does not inherit the auto-play request.
        autoPlayIntent = false;

        return true;
    }

    @Override
    protected boolean applyDisplaySettings() {
        boolean recreate = super.applyDisplaySettings();
        autoScreenLock = settings.isAutoScreenLock();
        autoReadClipboard = settings.isAutoReadClipboard();
        keepServiceLoaded = settings.isKeepServiceLoaded();
        clearClipboardAfterRead = settings.isClearClipboardAfterRead();
        readerLayout = settings.getReaderLayout();
        skipEngineDialog = settings.isSkipEngineDialog();
        showProgressInTitle = settings.isShowProgressInTitle();
        showPercentInTitle = settings.isShowPercentInTitle();
        saveTitleOnChange = settings.isSaveTitleOnChange();
        return recreate;
    }

    /**
     * Static, so the record of clipboard text already read persists across instances and
     * recreations of the activity.
     */
    private static final ChangeDetector textChecker = ChangeDetector.createDefault();

    /**
     * Returns the trimmed clipboard text, or null when the clipboard holds no text, the text is
     * empty after trimming, textChecker says not to run for it, or reading throws; for example "
     * hello \n" becomes "hello".
     */
    private String readClipboardText() {
        String tmpText = null;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard.hasText()) {
            try {
                CharSequence text = clipboard.getText();
                // A null clip counts as empty, so the method still returns null for it.
                String trimmedText = (text != null) ? text.toString().trim() : "";
                // shouldRun is called before the length test, so even empty text is passed to the
                // change detector.
                if (textChecker.shouldRun(trimmedText) && (trimmedText.length() != 0)) {
                    tmpText = trimmedText;
                    Log.d(TAG, "getAutoClipboardText()=" + tmpText);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAutoClipboardText()", e);
            }
        }
        return tmpText;
    }

    /**
     * Overwrites the clipboard with an empty string, and only when it currently holds text.
     */
    private void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard.hasText()) {
            clipboard.setText("");
        }
    }

    /**
     * Caches the formatted string per language array, so repeated calls with the same array reuse
     * the stored string.
     */
    static final WeakCache<String[], String> arrayFormatter = new WeakCache<>(new WeakCache.Loader<String[], String>() {
        @Override
        public String load(String[] ids) {
            return Arrays.deepToString(ids);
        }
    });

    @Override
    public void onSpeakerReady(SpeechRequest source) {
        if (source == null) {
            return;
        }
        // With saveTitleOnChange on, the title and the value from getUrl are stored through
        // settings each time a source becomes ready.
        if (saveTitleOnChange) {
            settings.setSavedTitle(source.getTitle());
            settings.setSavedText(source.getUrl());
        }

        String extraText = "";
        // The suffix is formatted by sizeFormatter from the character count, as a percentage when
        // showPercentInTitle is on, and wrapped as " [...]".
        if (showProgressInTitle) {
            extraText = " [" + sizeFormatter.format(source.getCharCount(), showPercentInTitle) + "]";
        }
        titleView.setText(source.getTitle() + extraText);


        // The paragraph-break setting decides how TextChunkList splits the source into rows.
        final boolean phraseBreaks = settings.isParagraphBreaks();
        final TextChunkList chunks = new TextChunkList(source, phraseBreaks);

        ListView list = (ListView) findViewById(android.R.id.list);

        // The row layout is chosen when the adapter is built, so toggling cursor mode later only
        // rebinds rows and the layout changes with the next source.
        paragraphAdapter = new ArrayAdapter(this, cursorMode ? R.layout.player_paragraph_editview : R.layout.player_paragraph_textview, R.id.paragraph_id, chunks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The text style is read for each row, so a style change shows up as rows are
                // rebound.
                TextStyle style = App.textStyle;
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTypeface(style.typeface);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);

                // Reading the cursor pair under cursorLock ensures paragraph and offset come from
                // the same onSpeechPlaying update.
                synchronized (cursorLock) {
                    try {
                        if (cursorMode) {
                            // In cursor mode the rows are edit views with their key listener
                            // removed and disabled, so they show a selection but accept no typing.
                            view.setKeyListener(null);
                            view.setEnabled(false);
                            // Only the row for the spoken paragraph is highlighted:
                            // cursorParagraph 3 matches position 2; a negative offset skips
                            // highlighting.
                            if ((cursorParagraph == position + 1) && (cursorOffset >= 0)) {
                                // The selection runs from the character offset of the current
                                // sentence to that of the next one, as mapped by the chunk list;
                                // it is applied only when start is non-negative and end is not
                                // before start.
                                int start = chunks.getOffset(cursorParagraph - 1, cursorOffset);
                                int end = chunks.getOffset(cursorParagraph - 1, cursorOffset + 1);
                                boolean valid = (start >= 0 && end >= start);
                                if (valid) {
                                    // The view takes focus before the selection is set, and the
                                    // row is marked selected only when the range was valid.
                                    view.requestFocus();
                                    ((EditText) view).setSelection(start, end);
                                }
                                view.setSelected(valid);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
                return view;
            }
        };
        list.setAdapter(paragraphAdapter);
    }

    @Override
    public void onStateChanged(final TalkPlayer.PlaybackState state) {
        // Posted to the main thread because every statement below changes views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                paragraphList.setVisibility(View.VISIBLE);
                // Exactly the buttons whose state flags are set are shown, so install, play, pause
                // and resume swap in one place.
                engineInstallButton.setVisibility(state.isInstalling ? View.VISIBLE : View.GONE);
                playButton.setVisibility(state.isReady ? View.VISIBLE : View.GONE);
                pauseButton.setVisibility(state.isPlaying ? View.VISIBLE : View.GONE);
                resumeButton.setVisibility(state.isPaused ? View.VISIBLE : View.GONE);

                // Non-empty state symbols are written to the on-screen log.
                String symbol = state.state.symbol;
                if (symbol.length() > 0) {
                    logger.log(symbol);
                }

                // Paste, cut and file load, which replace the text, are disabled only while the
                // state is PLAYING.
                pasteButton.setEnabled(state.state != TalkPlayer.PlayState.PLAYING);
                cutButton.setEnabled(state.state != TalkPlayer.PlayState.PLAYING);
                fileButton.setEnabled(state.state != TalkPlayer.PlayState.PLAYING);
                // Both step buttons follow canForward.
                prevButton.setEnabled(state.canForward);
                nextButton.setEnabled(state.canForward);
                stopButton.setEnabled(state.canSkip);
                pauseButton.setEnabled(state.canRepeat);
                playButton.setEnabled(state.isIdle);

                loopButton.setImageResource(state.loopMode.iconRes);
                loopButton.setContentDescription(getString(state.loopMode.labelRes));
                playButton.setImageResource(state.icon);

                // A position of 0 disables the sleep image and shows the plain timer icon;
                // otherwise the timer shows whole minutes, for example 15 becomes "15m".
                if (state.position == 0) {
                    sleepImageButton.setEnabled(false);
                    timerImageButton.setVisibility(View.VISIBLE);
                    timerTextButton.setVisibility(View.GONE);
                } else {
                    sleepImageButton.setEnabled(true);
                    timerImageButton.setVisibility(View.GONE);
                    timerTextButton.setVisibility(View.VISIBLE);
                    timerTextButton.setAllCaps(false);
                    timerTextButton.setText(state.position + "m");
                }

                // The sleep percentage is shown only when both fraction and position are non-zero;
                // a fraction of 0.256 rounds to 26 and reads "26%".
                if ((state.fraction != 0) && (state.position != 0)) {
                    sleepImageButton.setVisibility(View.GONE);
                    sleepTextButton.setVisibility(View.VISIBLE);
                    int percent = (int) Math.round(state.fraction * 100);
                    sleepTextButton.setText(percent + "%");
                } else {
                    sleepImageButton.setVisibility(View.VISIBLE);
                    sleepTextButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onActivityResultTrace");

        // Each request code maps to the screen that was started with it; the file chooser in
        // fileListener uses 9875.
        switch (requestCode) {
            case 1001:
                super.onActivityResult(requestCode, resultCode, data);
                logger.log("onActivityResult.resultCode=" + resultCode);
                break;
            // The chosen file is opened on a new thread so reading it does not block the main
            // thread; a null result does nothing.
            case 9875:
                if (data != null) {
                    final Intent finalData = data;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            openUri(finalData.getData());
                        }
                    }).start();
                }
                break;
            case 7000:
                handleInviteResult(resultCode, data);
                break;
            case 7001:
                // The returned text is played under the current source title only when the result
                // code is 1.
                if (resultCode == 1) {
                    playText(speechController.getSourceTitle(), data.getStringExtra(Intent.EXTRA_TEXT));
                }
                break;
            case 7004:
                // After this result, settings are reloaded and the current source is restarted
                // from its text, unless the speaker is busy.
                if (!speechController.isSpeakerBusy()) {
                    speechController.reloadSettings();
                    speechController.startPlayback(0L, null, speechController.getSourceUrl(), speechController.getSourceTitle(), speechController.getSourceText(), 0);
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            // Request codes not listed here are handed to the speechController.
            default:
                speechController.handleActivityResult(requestCode, resultCode, data);
        }

        trace.stop();
    }

    /**
     * Wires the main transport buttons; each click calls the matching speechController method and
     * sends one analytics event.
     */
    private void bindControlButtons() {
        loopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.toggleLoopMode();
                analytics.event("player", "button", "loop").send();
            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the phrase toggle on, the step moves by phrase rather than by the default
                // unit; the next button below does the same.
                PlayerActivity.this.speechController.previous(togglePhrase.isChecked());
                analytics.event("player", "button", "back").send();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.this.speechController.next(togglePhrase.isChecked());
                analytics.event("player", "button", "fw").send();
            }
        });
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.stop();
                analytics.event("player", "button", "stop").send();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.playTrack();
                analytics.event("player", "button", "play").send();
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.pause();
                analytics.event("player", "button", "pause").send();
            }
        });
        resumeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.resume();
                analytics.event("player", "button", "resume").send();
            }
        });
        engineInstallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                speechController.installVoice();
                analytics.event("player", "button", "install").send();
            }
        });
    }


    @Override
    public void onSpeechInitiated(boolean ready) {
        if (ready) {
            // A pending source, for example one chosen in the go-to dialog, takes priority over
            // auto-play. Auto-play then runs at most once per load, guarded by autoStartDone, unless
            // a PLAY intent set this.ready, which is consumed here.
            if ((speechController.pendingSource != null) && (speechController.pendingSource.isPending() || speechController.pendingSource.isPlayable())) {
                speechController.resumeOrPlay();
            } else if (this.ready || (resumedOnce && toggleAuto.isChecked() && settings.current().autoPlayAllowed && !autoStartDone)) {
                this.ready = false;
                autoStartDone = true;
                logger.log("auto-play");
                speechController.playTrack();
            }
        } else if (speechController.isBuffering()) {
            dialogHelper.showAlert(R.string.speech_init_error_title, R.string.speech_init_error_text, R.string.yes);
        }
    }

    /**
     * Static set of language ids already reported; add returns false for a repeat, which
     * downgrades the alert to a log warning.
     */
    private static final HashSet<String> unavailableLanguages = new HashSet<>();

    @Override
    public void onSpeechPlay() {
        // Early exit needs an opened source, the auto toggle, and either the early-exit setting or
        // a pending auto-play; an ad is scheduled before finishing and the method continues.
        if (resumedOnce && toggleAuto.isChecked() && (settings.current().earlyExitAllowed || autoPlayPending)) {
            if (adScheduler != null) {
                adScheduler.loadAndShowLater(5, 29, 49, 1800000);
            }
            logger.log("auto-early-exit");
            finish();
        }
        // A pending auto-play is consumed here, and that play skips the screen lock and the speech
        // analytics below.
        if (autoPlayPending) {
            autoPlayPending = false;
            return;
        }
        // Screen locking is tried only with both the auto toggle and the auto screen-lock setting
        // on.
        if (toggleAuto.isChecked() && autoScreenLock) {
            boolean locked = false;
            if (deviceAdminHelper.isAdminActive()) {
                logger.log("Auto Lock Screen");
                locked = deviceAdminHelper.lockScreen();
                if (!locked) {
                    logger.log("'Lock Screen'=" + locked);
                } else if (adScheduler != null) {
                    adScheduler.loadAndShowLater(5, 29, 49, 1800000);
                }
            }
            // When the screen could not be locked, a dialog offers to request device-admin rights;
            // either answer also stores the auto-lock choice.
            if (!locked) {
                final String title = getString(R.string.auto_screen_lock_bug_title);
                final String text = getString(R.string.auto_screen_lock_bug_text);
                final String explanation = getString(R.string.locknow_explanation);
                final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deviceAdminHelper.requestAdmin(explanation);
                        settings.setScreenLockEnabled(true);
                        autoScreenLock = true;
                        analytics.event("player").putBoolean("main", true).send();
                    }
                };
                final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        settings.setScreenLockEnabled(false);
                        autoScreenLock = false;
                        analytics.event("player").putBoolean("main", false).send();
                    }
                };
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(text).setTitle(title).setCancelable(false).setPositiveButton(R.string.yes, yesListener).setNegativeButton(R.string.no, noListener);
                // The dialog is built and shown on the main thread, and only if the activity is
                // not finishing, so it is not attached to a closing window.
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            screenLockDialog = builder.create();
                            screenLockDialog.show();
                        }
                    }
                });
            }
        }

        // Custom speech and the default engine both report the engine mode; only the Mp3 engine
        // setting reports "mp3".
        if (settings.current().customSpeech) {
            analytics.event("player", "speech", speechController.getSpeechMode().name()).send();
        } else if (settings.current().engine == TalkPlayer.SourceType.Mp3) {
            analytics.event("player", "speech", "mp3").send();
        } else {
            analytics.event("player", "speech", speechController.getSpeechMode().name()).send();
        }

    }


    private volatile AlertDialog languageDialog;

    /**
     * Converts a one-based paragraph to a zero-based row, clamped at 0, so paragraphs 0 and 1 both
     * scroll to row 0 and paragraph 5 to row 4.
     */
    private void scrollToParagraph(final int paragraphId) {
        final int i = Math.max(paragraphId - 1, 0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The scroll runs only when the target row differs from the last one scrolled to.
                if (i != lastScrollPosition) {
                    paragraphList.smoothScrollToPosition(i);
                    lastScrollPosition = i;
                }
            }
        });
    }

    @Override
    public void onSpeechPlaying(int paragraph, final int sentence, final Locale locale, final String localeTag, String text) {
        // The cursor pair is written under the same lock the adapter reads it with.
        synchronized (cursorLock) {
            cursorParagraph = paragraph;
            cursorOffset = sentence;
        }

        scrollToParagraph(paragraph);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The locale is logged only when it differs from the previous one; a null locale
                // is stored but never logged.
                if (locale != null && !locale.equals(currentLocale)) {
                    logger.log("[" + locale.toString() + "]");
                }
                currentLocale = locale;

                // In cursor mode every spoken sentence rebinds the rows so the highlight follows
                // speech.
                if (cursorMode && paragraphAdapter != null) {
                    paragraphAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSpeechStop() {
        super.onSpeechStop();

        // Auto-exit requires an opened source, the auto toggle and the auto-exit setting.
        boolean autoExit = this.resumedOnce && toggleAuto.isChecked() && settings.current().autoExitAllowed;
        boolean hasPending = this.tweetPrompt.isAskPending();
        // The screen finishes at once unless a tweet prompt is waiting, in which case it finishes
        // when that prompt is dismissed.
        if (autoExit && !hasPending) {
            logger.log("auto-exit");
            PlayerActivity.this.finish();
        } else if (autoExit && hasPending) {
            tweetPrompt.setFinishOnDismiss(true);
        }
    }

    @Override
    public void onSpeechPauseOnCall() {
        // Each of these pause callbacks only writes a bracketed marker naming its cause to the
        // on-screen log.
        logger.log("[pause-on-call]");
    }

    @Override
    public void onSpeechPauseOnUnplug() {
        logger.log("[pause-on-unplug]");
    }

    @Override
    public void onSpeechPauseOnLossFocus() {
        logger.log("[pause-on-loss-focus]");
    }

    @Override
    public void onSpeechPauseOnAudioBecomingNoisy() {
        logger.log("[pause-on-audio-becoming-noisy]");
    }

    @Override
    public void onLanguageNotAvailable(String id, final Locale locale) {
        if (settings.isLanguageCheckEnabled()) {
            int count = settings.getEnabledLanguages().length;
            // With no languages enabled, detection and the check are turned off once per process
            // instead of alerting for each unknown language.
            if (count == 0) {
                if (!languageWarningShown) {
                    speechController.setDetectLanguage(false);
                    settings.setLanguageCheckEnabled(false);
                    // The toggle is unchecked on the main thread because it is a view.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            toggleDetectLang.setChecked(false);
                            logger.log("[lang=0]");
                        }
                    });
                    languageWarningShown = true;
                }
            } else {
                // The message names the language as "name [id]"; when no display name is known it
                // reads " [id]".
                String displayName = LocaleMatcher.displayName(id);
                displayName = displayName != null ? displayName : "";
                String langName = displayName + " [" + id + "]";
                String text = getString(R.string.language_not_available_text, langName);
                // The first report of an id shows an alert; later reports of the same id only log
                // a warning.
                boolean notInformed = unavailableLanguages.add(id);
                if (notInformed) {
                    String title = getString(R.string.language_not_available_title);
                    String ok = getString(R.string.ok);
                    dialogHelper.showAlert(title, text, ok);
                } else {
                    logger.logWarning(text);
                }
            }
        }
    }

    /**
     * Sets an absolute volume from the seek bar; the second argument is 1 when the volume toggle
     * is off and 0 when it is on. Nothing happens without a speaker.
     */
    void setVolumeLevel(int progress) {
        if (speechController.hasSpeaker()) {
            speechController.getVolumeControl().setVolume(progress, (!toggleVolume.isChecked()) ? 1 : 0);
            updateProgressDisplay();
        }
    }

    /**
     * Steps the volume by inc using the same toggle-derived argument as setVolumeLevel, then
     * refreshes the display.
     */
    void changeVolume(int inc) {
        if (speechController.hasSpeaker()) {
            speechController.getVolumeControl().adjustVolume(inc, (!toggleVolume.isChecked()) ? 1 : 0);
            updateProgressDisplay();
        }
    }

    /**
     * Syncs the seek bar and the "label N%" readout with the speaker volume, and pauses speech
     * when the volume reaches 0 and resumes it when the volume rises again, but only for a pause
     * this method caused.
     */
    public void updateProgressDisplay() {
        if (speechController.hasSpeaker()) {
            int volume = speechController.getVolumeControl().getVolume();
            int percent = speechController.getVolumeControl().getVolumePercent();

            volumeBar.setProgress(volume);

            volumeText.setText(volumeLabel + " " + percent + "%");
            // Example: a volume of 3 lowered to 0 pauses once and sets pausedByVolume; a later 0
            // does nothing; raising it to 1 resumes and clears the flag.
            if ((volume == 0) && !pausedByVolume) {
                pausedByVolume = true;
                speechController.pause();
            } else if ((volume > 0) && pausedByVolume) {
                pausedByVolume = false;
                speechController.resume();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware volume keys are consumed here and step the player's volume by one; every
        // other key keeps its default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                changeVolume(+1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                changeVolume(-1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reads the file or URI into text, converting PDFs through PdfTextLoader, and starts playback
     * with it; on a read error the text stays empty and the load mode drops to 0.
     */
    private void loadContent(Uri path, int loadMode) {
        boolean extractTitle = false;
        String tmpTitle = "";
        String tmpText = "";
        boolean load = true;
        if (path != null) {
            try {
                boolean detectCharset = settings.isDetectCharset();
                String strUri = path.toString();
                String strLowerUri = strUri.toLowerCase();
                // A PDF is recognised by a ".pdf" or ".pdf.gz" ending, compared in lower case.
                boolean pdf = (strLowerUri.endsWith(".pdf") || strLowerUri.endsWith(".pdf.gz"));
                // For an inline URI the bytes of the URI string itself are the content, so no
                // storage permission is needed.
                boolean memory = UriUtils.isInline(strUri, true);
                // Without read permission the method returns at once and no playback is started.
                if (!memory && !StoragePermissions.requestReadStorage(this, 1)) {
                    return;
                }
                // A URI that does not end in a PDF name is still treated as a PDF when the content
                // resolver reports the application/pdf type.
                InputStream stream = memory
                        ? new ByteArrayInputStream(strUri.getBytes())
                        : getContentResolver().openInputStream(path);
                // content without a pdf name is still read as pdf when its MIME type says so
                pdf = pdf || ((!memory) && ("application/pdf".equalsIgnoreCase(getContentResolver().getType(path))));
                if (pdf) {
                    // A new PDF loader is made for each PDF and kept in a field so its install
                    // dialog stays reachable.
                    pdfLoader = new PdfTextLoader(this, mainHandler, primaryTitleBar, settings.isUseNewlines());
                    // A missing or outdated converter shows the install or update dialog and
                    // returns without playback.
                    if (!pdfLoader.isInstalled()) {
                        pdfLoader.showInstallDialog(false);
                        analytics.event("player", "pdf", "install").send();
                        return;
                    }
                    if (!pdfLoader.isUpToDate()) {
                        pdfLoader.showInstallDialog(true);
                        analytics.event("player", "pdf", "update").send();
                        return;
                    }
                    // PDF bytes are read in full and converted to text; the title is the fixed
                    // "pdf".
                    byte[] data = StringJoiner.readBytes(stream);
                    tmpText = pdfLoader.extractText(data);
                    tmpTitle = "pdf";
                    analytics.event("player", "pdf", "pdf2txt").send();
                    extractTitle = true;
                } else {
                    // Plain text is read with a limit of 512 * 1024 = 524288 bytes passed to
                    // TextFiles.readBytes.
                    byte[] data = TextFiles.readBytes(stream, 512 * 1024, false);
                    long beginCharset = System.nanoTime();
                    // Without charset detection the bytes are decoded as UTF-8.
                    String charset = detectCharset ? App.detectCharset(data) : "UTF-8";
                    long endCharset = System.nanoTime();
                    if (debugMode && detectCharset) {
                        // The elapsed nanoseconds are divided by 1000000 to log whole
                        // milliseconds.
                        Log.v(TAG, "charset detected in " + (endCharset - beginCharset) / 1_000_000L);
                    }
                    tmpText = new String(data, charset);
                    // The last path segment, such as the file name, becomes the title.
                    tmpTitle = path.getLastPathSegment();
                    extractTitle = true;
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "loadHeadAndBody", e);
                logger.logError("Out of Memory", e);
                load = false;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "loadHeadAndBody", e);
                logger.logError("File not found", e);
                load = false;
            } catch (IOException e) {
                Log.e(TAG, "loadHeadAndBody", e);
                logger.logError("Error of I/O", e);
                load = false;
            } catch (SecurityException e) {
                Log.e(TAG, "loadHeadAndBody", e);
                logger.logError("Security Error on " + path.toString(), e);
                load = false;
            }
        }
        if (!load) {
            loadMode = 0;
        }

        // The link and title pair is recorded only when text was read successfully.
        final Pair<String, String> newSource = extractTitle ? new Pair<>(path.toString(), tmpTitle) : null;
        speechController.startPlayback(0L, null, null, tmpTitle, tmpText, loadMode);
        lastSourcePair = newSource;
    }

    /**
     * Clears the current source, loads the new URI, then sets the state to INSTALL while a
     * non-custom voice is installing and READY otherwise.
     */
    private void openUri(Uri data) {
        if (data != null) {
            speechController.startPlayback(0L, null, null, "", "", 0);
            loadContent(data, 0);
            speechController.setState(speechController.installing && !settings.current().customSpeech ? TalkPlayer.PlayState.INSTALL : TalkPlayer.PlayState.READY);
        }
    }

    /**
     * Starts a new source from raw text with the same INSTALL-or-READY state rule as openUri.
     */
    public void playText(String title, String text) {
        speechController.startPlayback(0L, null, null, title, text, 0);
        speechController.setState(speechController.installing && !settings.current().customSpeech ? TalkPlayer.PlayState.INSTALL : TalkPlayer.PlayState.READY);
    }

    final View.OnClickListener volumeToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            volumeLayout.setVisibility(toggleVolume.isChecked() ? View.VISIBLE : View.GONE);
            analytics.event("player", "toggle", "volume").send();
        }
    };

    final SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user change the volume; a SecurityException from the volume
            // control is logged and the drag is ignored.
            if (fromUser) {
                try {
                    setVolumeLevel(progress);
                } catch (SecurityException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    };

    final View.OnClickListener volumeUpListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            changeVolume(+1);
            analytics.event("player", "button", "volumeUp").send();
        }
    };

    final View.OnClickListener volumeDownListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            changeVolume(-1);
            analytics.event("player", "button", "volumeDown").send();
        }
    };

    /**
     * Settings are saved before the settings screen opens, so that screen sees the current values.
     */
    private void openHelpPage(String page) {
        persistSettings();
        App.showSettings(this, page);
    }

    private final DialogInterface.OnClickListener languageAcceptListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            // Both language-dialog buttons drop the stored dialog reference; cancel also unchecks
            // the detection toggle.
            languageDialog = null;
            openHelpPage("lang.avaliables");
            analytics.event("player", "lang", "button", "accept").send();
        }
    };
    private final DialogInterface.OnClickListener languageCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            languageDialog = null;
            toggleDetectLang.setChecked(false);
            analytics.event("player", "lang", "button", "cancel").send();
        }
    };

    final View.OnClickListener detectLangListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The player follows the toggle first; turning detection on with no languages enabled
            // also shows a dialog leading to the language settings.
            speechController.setDetectLanguage(toggleDetectLang.isChecked());
            if (toggleDetectLang.isChecked()) {
                if ((BaseActivity.settings.getEnabledLanguages().length == 0) && !isFinishing()) {
                    String title = getString(R.string.no_enabled_languages_title);
                    String text = getString(R.string.no_enabled_languages_text, title);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
                    builder
                            .setMessage(text)
                            .setTitle(title)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, languageAcceptListener)
                            .setNegativeButton(R.string.cancel, languageCancelListener);

                    languageDialog = builder.create();
                    languageDialog.show();
                }
                // Every time detection is turned on, the speech is reset, whether or not the
                // dialog appeared.
                speechController.resetSpeech();
            }
            analytics.event("player", "toggle", "lang").send();
        }
    };

    final View.OnClickListener copyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Copies the whole source text, and only when a speaker exists.
            if (speechController.hasSpeaker()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(speechController.getSourceText());
                analytics.event("player", "button", "extraCopy").send();
            }
        }
    };

    final View.OnClickListener pasteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Plays the clipboard text as a new untitled source, or null when the clipboard holds
            // no text, then saves settings.
            String text = clipboard.hasText() ? IntParser.toStringOrNull(clipboard.getText()) : null;
            playText("", text);
            persistSettings();
            analytics.event("player", "button", "extraPaste").send();
        }
    };

    final View.OnClickListener cutListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cut copies the source text and then replaces it with an empty source; any exception
            // shows the "too big for clipboard" alert.
            if (speechController.hasSpeaker()) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(speechController.getSourceText());
                    playText("", "");
                    persistSettings();
                    analytics.event("player", "button", "extraCut").send();
                } catch (Exception e) {
                    dialogHelper.showAlert(R.string.app_name_long, R.string.alert_too_big_for_clipboard, R.string.ok);
                }
            }
        }
    };

    final View.OnClickListener saveListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saves the source text as "name.txt" in the documents folder, where name comes from
            // the title, and reports the path or the failure in a snackbar.
            if (speechController.hasSpeaker() && !isFinishing()) {
                String title = speechController.getSourceTitle();
                String text = speechController.getSourceText();
                // A null text saves nothing and shows no message.
                if (text == null) {
                    return;
                }
                final File folder = App.getDocumentsDir();
                final String name = App.formatFileName(title);
                String msg;

                if ((folder != null) && (name != null)) {
                    File file = new File(folder, name + ".txt");
                    try {
                        TextFiles.write(text, file);
                        msg = getString(R.string.snack_content_exported_to_file, file.getAbsolutePath());
                    } catch (IOException e) {
                        msg = getString(R.string.snack_error_writing_to_file, file.getAbsolutePath());
                    }
                } else {
                    msg = getString(R.string.snack_cant_find_where_to_export);
                }
                Snackbar.make(snackBarLayout, msg, 0).show();
                analytics.event("player", "button", "extraSave").send();
            }
        }
    };

    final View.OnClickListener fileListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepts plain text and PDF files; the result arrives in onActivityResult under
            // request code 9875.
            FileChooser.chooseFileWithRes(PlayerActivity.this, R.string.choose_text_file_with, 9875, true, new String[]{"text/plain", "application/pdf"});
            analytics.event("player", "button", "extraFile").send();
        }
    };

    final View.OnClickListener shareLinkListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            App.shareLastText(PlayerActivity.this);
            analytics.event("player", "button", "extraShareLink").send();
        }
    };

    final View.OnClickListener sendToListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            App.shareText(PlayerActivity.this, mainHandler);
            analytics.event("player", "button", "extraSendto").send();
        }
    };

    final View.OnClickListener sleepListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sleep and timer buttons call the same method, with true for sleep and false for
            // the timer.
            speechController.setSleepMode(true);
            analytics.event("player", "button", "sleep").send();
        }
    };

    final View.OnClickListener timerListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            speechController.setSleepMode(false);
            analytics.event("player", "button", "timer").send();
        }
    };

    final Timer sleepClock = new Timer();

    final View.OnClickListener getWebOneListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One button fetches an article, another starts the queue, another forwards the queue,
            // and the last moves forward.
            speechController.fetchArticle(true);
            analytics.event("player", "button", "getweb_one").send();
        }
    };

    final View.OnClickListener getWebAllListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            speechController.startQueue();
            analytics.event("player", "button", "getweb_all").send();
        }
    };

    final View.OnClickListener forkListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            speechController.forwardQueue();
            analytics.event("player", "button", "fwq").send();
        }
    };

    final View.OnClickListener forwardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            speechController.forward();
            analytics.event("player", "button", "fw").send();
        }
    };

    final View.OnClickListener pinListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keeps the current text, the same action as the pin item in onNavItemSelected.
            speechController.keepCurrent();
            analytics.event("player", "button", "pin").send();
        }
    };

    final View.OnClickListener goToListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Managed dialog 1 is built once by onCreateDialog through createGoToDialog and cached by
            // the Activity on later calls.
            showDialog(1);
            analytics.event("player", "button", "extraGoTo").send();
        }
    };

    final View.OnClickListener searchPrevListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Searches backward from the current point; it differs from searchNextListener only in
            // the flag arguments passed to seekToText.
            String text = searchEdit.getText().toString();
            boolean found = speechController.seekToText(text, false, false, true);

            // The list scrolls to the found paragraph only when the search succeeds.
            if (found) {
                PlayerActivity.this.scrollToParagraph(speechController.getCurrentSource().paragraph);
            }
            analytics.event("player", "button", "searchPrev").send();
        }
    };

    final View.OnClickListener searchNextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = searchEdit.getText().toString();
            boolean found = speechController.seekToText(text, true, false, false);

            if (found) {
                PlayerActivity.this.scrollToParagraph(speechController.getCurrentSource().paragraph);
            }
            analytics.event("player", "button", "searchNext").send();
        }
    };

    final View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning false leaves every key event to the edit field's default handling.
            return false;
        }
    };

    /**
     * True only while updateProgressDisplay has paused speech because the volume reached 0.
     */
    volatile boolean pausedByVolume = false;

    final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Holds stateLock while seeking so the move does not overlap the wasPlaying snapshot
            // in onStop.
            synchronized (stateLock) {
                boolean ok = true;
                try {
                    if (settings.current().cursorEnabled && speechController.hasSpeaker()) {
                        // Rows are zero-based and paragraphs one-based, so row 0 jumps to
                        // paragraph 1 at offset 0.
                        SpeechRequest.SpeechResult result = speechController.speakAt(position + 1, 0, true);
                        speechController.resumeFrom(result);
                        logger.log("[" + (position + 1) + "]");
                    } else {
                        ok = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onItemLongClick", e);
                    ok = false;
                }
                // Returns false when the cursor setting is off, no speaker exists or the seek
                // throws, so the long press is then not consumed.
                return ok;
            }
        }
    };

    final DialogInterface.OnClickListener navigationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is compared with menu and string resource ids as supplied by the tip dialog's
            // click listener.
            if (which == R.id.nav_invite) {
                App.sendInvitation(PlayerActivity.this);
                analytics.event("player", "tip", "invite").send();
            } else if (which == R.id.nav_love) {
                App.showInGooglePlay(PlayerActivity.this);
                analytics.event("player", "tip", "love").send();
            } else if (which == R.id.nav_community_users) {
                App.openPlusCommunity(PlayerActivity.this);
                analytics.event("player", "tip", "community", "users").send();
            } else if (which == R.id.nav_community_testers) {
                App.openCommunity(PlayerActivity.this);
                analytics.event("player", "tip", "community", "testers").send();
            } else if (which == R.id.nav_translate) {
                App.openTranslationProject(PlayerActivity.this);
                analytics.event("player", "tip", "community", "translate").send();
            } else if (which == R.string.tip_morse_text) {
                // The morse tip opens its settings page only when morse is not already enabled.
                if (!settings.isMorseEnabled()) {
                    openHelpPage("morse");
                }
            } else if (which == R.id.nav_store) {
                App.showShop(PlayerActivity.this);
                analytics.event("player", "tip", "store").send();
            }
        }
    };

    private volatile DidYouKnowDialog tipManager = null;

    /**
     * Creates the tip manager and returns the dialog for the next tip, or null when engine dialogs
     * are skipped, the activity is finishing or tips are disabled.
     */
    private AlertDialog createTipDialog() {
        if (!skipEngineDialog && !isFinishing() && !settings.getBoolean("ui.tips.disabled", false)) {
            tipManager = TipsFactory.createTipManager(this, mainHandler);
            tipManager.setClickListener(navigationListener);
            // Tips are enabled only when the screen was not opened with a source.
            tipManager.setEnabled(!resumedOnce);
            return tipManager.showNext();
        }
        return null;
    }

    private void showUpdateSnackbar() {
        // Shown only when remote config reports a newer version, with an action that opens the
        // app's store page.
        if (remoteConfig.checkForUpdate() && !isFinishing()) {
            String updateText = getString(R.string.snack_new_version_available, remoteConfig.getNewVersionName());
            Snackbar snack = Snackbar.make(snackBarLayout, updateText, Snackbar.LENGTH_LONG);
            snack.setAction(R.string.snack_action_update, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.showInGooglePlay(PlayerActivity.this);
                }
            });
            snack.show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                return createGoToDialog();
        }
        return null;
    }

    /**
     * Builds the go-to dialog; both its OK button and the keyboard's Go action apply the entered
     * position.
     */
    Dialog createGoToDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View content = factory.inflate(R.layout.player_dialog_go_to, null);
        final DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                goToEnteredPosition((Dialog) dialog);
                analytics.event("player", "goto", "button", "accept").send();
            }
        };
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissDialog(1);
                analytics.event("player", "goto", "button", "cancel").send();
            }
        };

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_go_to)
                .setTitle(R.string.go_to_dialog_title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, acceptListener)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .create();

        // The editor listener is attached in onShow, after the dialog's content view exists, so
        // findViewById can reach the value field.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Dialog finalDialog = (Dialog) dialogInterface;
                final EditText valueField = (EditText) finalDialog.findViewById(R.id.go_to_value);
                final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Go action is consumed; other editor actions keep their default
                        // behaviour.
                        boolean accept = actionId == EditorInfo.IME_ACTION_GO;

                        if (accept) {
                            goToEnteredPosition(finalDialog);
                            finalDialog.dismiss();
                        }
                        return accept;
                    }
                };
                valueField.setOnEditorActionListener(editorListener);
            }
        });

        return dialog;
    }

    /**
     * Reads the chosen kind and value and seeks there, storing the result as
     * speechController.pendingSource; an empty or non-numeric value cancels the dialog.
     */
    private void goToEnteredPosition(Dialog dialog) {
        Spinner goToType = (Spinner) dialog.findViewById(R.id.go_to_type);
        EditText goToValue = (EditText) dialog.findViewById(R.id.go_to_value);
        double positionDb;
        try {
            String valueStr = IntParser.toStringOrNull(goToValue.getText());
            if (valueStr == null) {
                dialog.cancel();
                return;
            }
            positionDb = Double.parseDouble(valueStr);
        } catch (NumberFormatException e) {
            dialog.cancel();
            return;
        }

        // Paragraph and second-item positions use the value truncated toward zero, so "7.9"
        // becomes 7.
        int position = (int) positionDb;
        String msg = "";
        switch (goToType.getSelectedItemPosition()) {
            case 1:
                // Item 1 seeks to a paragraph; item 2 calls speakAt with the value as its second
                // argument.
                speechController.pendingSource = speechController.speakAt(position, 0, true);
                msg = "[" + position + "]";
                break;
            case 2:
                speechController.pendingSource = speechController.speakAt(0, position, true);
                msg = "[[" + position + "]]";
                break;

            default:
                // Any other item treats the value as a percentage, so "42.5" becomes 0.425 and is
                // logged as "[42.5%]".
                speechController.pendingSource = speechController.speakAtProgress(positionDb / 100, togglePhrase.isChecked(), true);
                msg = "[" + positionDb + "%]";
                break;
        }
        // The pending source is resumed at once; onSpeechInitiated also checks it if the engine is
        // still starting.
        speechController.resumeFrom(speechController.pendingSource);
        logger.log(msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onCreateOptionsMenuTrace");
        getMenuInflater().inflate(R.menu.player_action_menu, menu);
        MenuItem cursorItem = menu.findItem(R.id.action_cursor);
        // The cursor item's icon and check mark follow the static cursorMode, so they survive
        // recreation.
        cursorItem.setIcon(cursorMode ? R.drawable.ic_action_cursor_show : R.drawable.ic_action_cursor_hide);
        cursorItem.setChecked(cursorMode);
        actionMenu.applyAdaptiveOrder(menu);
        // The version label is filled only when that view exists in the current layout.
        TextView versionView = (TextView) findViewById(R.id.versionName);
        if (versionView != null) {
            versionView.setText(App.versionName);
        }
        boolean created = super.onCreateOptionsMenu(menu);
        trace.stop();
        return created;
    }

    @Override
    public boolean onNavItemSelected(MenuItem item) {
        final com.google.firebase.perf.metrics.Trace trace = FirebasePerformance.startTrace("onNavigationItemSelectedTrace");
        int itemId = item.getItemId();
        boolean handled = true;
        if (itemId == R.id.nav_queue) {
            App.openQueue(this);
            analytics.event("player", "nav", "queue").send();
        } else if (itemId == R.id.nav_car) {
            App.openCar(this);
            analytics.event("player", "nav", "car").send();
        } else if (itemId == R.id.nav_tweets) {
            App.openTweets(this);
            analytics.event("player", "nav", "tweets").send();
        } else if (itemId == R.id.nav_dictionary) {
            App.openDictionary(this);
            analytics.event("player", "nav", "dictionary").send();
        } else if (itemId == R.id.nav_web_control || itemId == R.id.action_qrcode) {
            App.openWebControl(this);
            analytics.event("player", "nav", itemId == R.id.nav_web_control ? "remote" : "qrcode").send();
        } else if (itemId == R.id.nav_tutorial) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
            startActivity(new Intent(this, TutorialActivity.class));
            analytics.event("player", "nav", "tutorial").send();
        } else if (itemId == R.id.action_cursor) {
            // The new mode is the inverse of the item's checked state, and the rows are rebound so
            // the highlight appears or disappears at once.
            cursorMode = !item.isChecked();
            item.setChecked(cursorMode);
            item.setIcon(cursorMode ? R.drawable.ic_action_cursor_show : R.drawable.ic_action_cursor_hide);
            if (paragraphAdapter != null) {
                paragraphAdapter.notifyDataSetChanged();
            }
            analytics.event("player", "action", "cursor", "show").send();
        } else if (itemId == R.id.action_tweet_url) {
            tweetPrompt.tweet();
            analytics.event("player", "action", "tweet").send();
        } else if (itemId == R.id.action_next_text) {
            speechController.forward();
            analytics.event("player", "action", "fw").send();
        } else if (itemId == R.id.action_pin_text) {
            speechController.keepCurrent();
            analytics.event("player", "action", "pin").send();
        } else if (itemId == R.id.nav_exit) {
            // Settings are saved first because System.exit ends the process without running
            // onPause or onStop.
            analytics.event("player", "nav", "exit").send();
            persistSettings();
            System.exit(0);
        } else {
            // Items not listed are passed to the superclass, which decides the return value.
            handled = super.onNavItemSelected(item);
        }
        trace.stop();
        return handled;
    }

    @Override
    public void onSpeechStart() {
    }

    @Override
    public void onPlayStop() {
        // When playback stops, the volume readout is refreshed, which may also apply the
        // pausedByVolume rule.
        updateProgressDisplay();
    }

    @Override
    public void onSpeechPause() {
    }

}
