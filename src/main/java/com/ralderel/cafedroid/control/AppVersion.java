package com.ralderel.cafedroid.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Provides methods to read the app manifest values as a container.
 */
public class AppVersion {

    private final int versionCode;
    private final String versionName;
    private final String packageName;

    /**
     * Reads the manifest through the application context; if the package is not found the values
     * stay 0, "" and "".
     */
    public AppVersion(final Context context) {
        final Context appContext = context.getApplicationContext();
        int code = 0;
        String name = "";
        String pack = "";
        try {
            final PackageInfo info = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            code = info.versionCode;
            name = info.versionName;
            pack = info.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            // nothing to do
        }
        versionCode = code;
        versionName = name;
        packageName = pack;
    }

    static AppVersion create(final Context context) {
        return new AppVersion(context);
    }

    /**
     * Each static getter builds a new instance and queries the package manager again.
     */
    public static int getVersionCode(final Context context) {
        return create(context).versionCode;
    }

    public static String getVersionName(final Context context) {
        return create(context).versionName;
    }

    public static String getPackageName(final Context context) {
        return create(context).packageName;
    }
	
    /**
     * Returns text unchanged unless it contains "${"; every occurrence of each placeholder is
     * replaced, e.g. "v${android:versionCode}" with code 12 becomes "v12". A manifest without a
     * version name gives "" for it.
     */
    public String replaceVariables(final String text) {
        if (text.contains("${")) {
            return text
                .replace("${android:versionCode}", "" + versionCode)
                .replace("${android:versionName}", versionName != null ? versionName : "")
                .replace("${android:packageName}", packageName)
            ;
        }
        return text;
    }
	
}
