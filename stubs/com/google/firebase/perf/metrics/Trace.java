package com.google.firebase.perf.metrics;

import android.util.Log;

/**
 * Stand-in for Firebase Performance Monitoring's Trace (not served here): stop() logs the time
 * since the trace started, once.
 */
public class Trace {
    private final String name;
    /**
     * Timing starts at construction; there is no start() call and no metric counter as Firebase's
     * Trace has.
     */
    private final long startNanos = System.nanoTime();
    private boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        Log.d("FirebasePerf", name + " " + (System.nanoTime() - startNanos) / 1000000L + " ms");
    }
}
