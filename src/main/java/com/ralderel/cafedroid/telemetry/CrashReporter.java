package com.ralderel.cafedroid.telemetry;

/**
 * Stateless class to report a crash report.
 */
public abstract class CrashReporter {
    /**
     * Telemetry.getCrashReporter picks the implementation from the configured backend.
     */
    public abstract void report(Throwable throwable);
}
