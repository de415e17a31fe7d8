package com.ralderel.cafedroid.telemetry;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Root of the Telemetry library.
 * Provides service for analytics, crash reporting and remote configuration...
 */
public abstract class Telemetry {

    public enum Backend {
        Firebase,
        Null
    }

    // presistent volatile fields
    @SuppressLint("StaticFieldLeak")
    static volatile Context appContext = null;
    private static final Object lock = new Object();
    /**
     * The backend defaults to Firebase, but both flags default to false. Until configure enables
     * them, the event logger and crash reporter are the null variants even after init.
     */
    private static volatile Backend backend = Backend.Firebase;
    private static volatile boolean analyticsEnabled;
    private static volatile boolean crashEnabled;

    /**
     * Init the Telemetry service.
     * Must be called before get and {@link EventLogger} or {@link CrashReporter}
     *
     * @param context application context or activity, or any other context id the context of the
     *                process. This method basically retrieves the {@link Context#getApplicationContext()}
     *                from it and it will be used on the {@link EventLogger} or {@link CrashReporter}
     */
    public static void init(Context context) {
        synchronized (lock) {
            // Only the first call initializes FirebaseApp and stores the context. Later calls,
            // with any context, do nothing.
            if (appContext == null) {
                final Context appContext = context.getApplicationContext();
                FirebaseApp.initializeApp(appContext);
                Telemetry.appContext = appContext;
            }
        }
    }

    /**
     * Configures the telemetry backend for analytics and crash reporting.
     */
    public static void configure(Backend backend, boolean analyticsEnabled, boolean crashEnabled) {
        // May run before or after init. The getters read these fields on each call without taking
        // the lock.
        synchronized (lock) {
            Telemetry.backend = backend;
            Telemetry.analyticsEnabled = analyticsEnabled;
            Telemetry.crashEnabled = crashEnabled;
        }
    }

    /**
     * @return The configured event logger. If {@link #init(Context)} hasn't been called, it
     * returns the {@link NullEventLogger}.
     */
    public static EventLogger getEventLogger() {
        // the appContext is needed because FirebaseEventLogger will use FirebaseAnalytics.getInstance
        return backend == Backend.Firebase && appContext != null && analyticsEnabled
                ? new FirebaseEventLogger(appContext)
                : new NullEventLogger();
    }


    /**
     * @return The configured crash reporter. If {@link #init(Context)} hasn't been called, it
     * returns the {@link NullCrashReporter}.
     */
    public static CrashReporter getCrashReporter() {
        // Every call builds a new reporter, so a later configure changes what callers get next,
        // not what they already hold.
        return backend == Backend.Firebase && appContext != null && crashEnabled
                ? new FirebaseCrashReporter()
                : new NullCrashReporter();
    }

    /**
     * @return The configured remote config. If {@link #init(Context)} hasn't been called, it
     * returns the {@link NullRemoteConfig}.
     */
    public static RemoteConfig getRemoteConfig() {
        // Remote config and push depend only on the backend and init, not on the analytics or
        // crash flags.
        return backend == Backend.Firebase && appContext != null
                ? new FirebaseRemoteConfigAdapter(backend == Backend.Null)
                : new NullRemoteConfig();
    }

    /**
     * @return The configured push provider. If {@link #init(Context)} hasn't been called, it
     * returns the {@link NullPushProvider}.
     */
    public static PushProvider getPushProvider() {
        return backend == Backend.Firebase && appContext != null
                ? new FirebasePushProvider()
                : new NullPushProvider();
    }
}
