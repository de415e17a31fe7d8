/*
 * Copies Build.VERSION.SDK_INT into a constant at class load; the private constructor prevents
 * instances.
 */
package com.ralderel.cafedroid.control;

import android.os.Build;

/**
 * The API level of the device, read once.
 */
public final class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private AndroidVersion() {
    }
}
