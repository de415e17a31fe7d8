/*
 * Sets up process-wide and per-activity state for every screen before the platform's own creation
 * step runs. onCreate counts instances, starts telemetry, fetches the shared remote config once
 * per process, refreshes settings, and applies theme, locale and ad preferences. All of this
 * happens before super.onCreate, so the theme is in place before any view is inflated. On the
 * first creation in the process it refreshes the remote config on a background thread. Subclasses
 * call initHelpers after onCreate to get a dialog helper and a logger tied to the main-thread
 * handler.
 */
package com.ralderel.talktext.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafecore.util2.SizeFormatter;
import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.lifecycle.ActivityRecreator;
import com.ralderel.cafedroid.system.ContextUtils;
import com.ralderel.cafedroid.telemetry.EventLogger;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.cafedroid.ui.util.DialogHelper;
import com.ralderel.talktext.App;
import com.ralderel.talktext.RemoteConfig;
import com.ralderel.talktext.logging.Settings;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("Registered")
public class BaseActivity
        extends AppCompatActivity {
    static {
        // Lets vector drawables from resources be used through AppCompat wrappers; runs once when
        // the class is loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    protected static final boolean debugMode = BuildFlags.isDebug();

    @SuppressWarnings({"WeakerAccess"})
    public static final Settings settings = App.settings;

    @SuppressWarnings("WeakerAccess")
    protected static final SizeFormatter sizeFormatter = App.sizeFormatter;

    /**
     * Shared by all instances; assigned on the first onCreate and then kept for every later one.
     */
    public static volatile RemoteConfig remoteConfig = null;

    /**
     * Incremented on each onCreate across all instances; nothing in this class decrements it.
     */
    protected static final AtomicInteger instanceCount = new AtomicInteger();

    protected volatile Handler mainHandler;

    protected volatile DialogHelper dialogHelper;

    protected volatile LogWriter logger = null;
    protected volatile ActivityRecreator activityRecreator;
    protected volatile EventLogger analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A Handler built with no looper binds to the calling thread, which here is the main
        // thread, so posts made through it run on the UI thread.
        this.mainHandler = new Handler();
        instanceCount.incrementAndGet();

        // This is captured before remoteConfig is assigned, so only the first creation in the
        // process starts the background refresh below.
        boolean firstInit = (remoteConfig == null);
        Telemetry.init(this);
        this.analytics = Telemetry.getEventLogger();
        remoteConfig = (remoteConfig == null) ? App.getRemoteConfig(this) : remoteConfig;
        App.refreshSettings();

        setTheme(App.themeRes);
        ContextUtils.setLocaleIfChanged(this, settings.getLocale());
        AdManager.setUserGender(settings.getUserGender());
        AdManager.setErrorPolicy(settings.getErrorPolicy());

        // Runs after setTheme and the locale change so the activity is created with both already
        // applied.
        super.onCreate(savedInstanceState);

        this.activityRecreator = new ActivityRecreator(this);

        if (firstInit) {
            // initTask reads the static remoteConfig, which the assignment above has already set.
            new Thread(initTask).start();
        }
    }

    private final Runnable initTask = new Runnable() {
        @Override
        public void run() {
            remoteConfig.refreshIfNeeded(true);
        }
    };

    /**
     * Creates the dialog helper and the logger only if they are absent, so repeated calls keep the
     * same instances; it must run after onCreate because both use mainHandler.
     */
    protected void initHelpers() {
        this.dialogHelper = (this.dialogHelper == null)
                ? new DialogHelper(this, this.mainHandler)
                : this.dialogHelper;

        this.logger = (this.logger == null)
                ? App.createLogger(this, this.mainHandler, this.getClass().getSimpleName())
                : this.logger;
    }
}
