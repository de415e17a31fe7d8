/*
 * CrashReporter that ignores every throwable, returned when crash reporting is off or no backend
 * is set.
 */
package com.ralderel.cafedroid.telemetry;

import com.ralderel.cafecore.logging.Logger2;

class NullCrashReporter extends CrashReporter {
    private static final Logger2 log = Logger2.getLogger(NullCrashReporter.class);

    @Override
    public void report(Throwable throwable) {
    }
}
