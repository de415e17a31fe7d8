/*
 * CrashReporter that passes each throwable straight to FirebaseCrash.report.
 */
package com.ralderel.cafedroid.telemetry;

import com.google.firebase.crash.FirebaseCrash;
import com.ralderel.cafecore.logging.Logger2;

class FirebaseCrashReporter extends CrashReporter {
    private static final Logger2 log = Logger2.getLogger(FirebaseCrashReporter.class);

    @Override
    public void report(Throwable throwable) {
        FirebaseCrash.report(throwable);
    }
}
