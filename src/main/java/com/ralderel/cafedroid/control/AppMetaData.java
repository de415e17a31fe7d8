/*
 * Looks up the ApplicationInfo of the context's own package with GET_META_DATA and returns its
 * meta-data Bundle.
 */
package com.ralderel.cafedroid.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public final class AppMetaData {

    private AppMetaData() {
    }

    /**
     * The meta-data of the application element; empty when it has none.
     */
    public static Bundle getMetaData(final Context context) {
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; a fresh empty Bundle is returned
            // then and when the lookup fails, so callers can read defaults without null checks.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no package, no meta-data
        }
        return new Bundle();
    }
}
