package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Firebase Performance Monitoring's AppStartTrace (not served here): the app start
 * trace runs from the first launcher activity's onCreate to its first onResume, and is logged.
 */
public final class AppStartTrace {
    private static String activity;
    private static long createdAt;
    private static boolean done;

    private AppStartTrace() {
    }

    public static synchronized void setLauncherActivityOnCreateTime(String name) {
        if (activity != null) return;
        activity = name;
        createdAt = SystemClock.elapsedRealtime();
    }

    /**
     * Does nothing, whereas Firebase records the onStart time; only the onCreate and onResume
     * calls shape the logged duration.
     */
    public static void setLauncherActivityOnStartTime(String name) {
    }

    public static synchronized void setLauncherActivityOnResumeTime(String name) {
        if (done || !name.equals(activity)) return;
        done = true;
        Log.d("FirebasePerf", "app start " + name + " " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
    }
}
