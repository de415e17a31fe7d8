package com.ralderel.cafedroid.control;

import android.os.Environment;

/**
 * Helper code to use external storage.
 */
public class ExternalStorage {

    private static final String TAG = "l";

    /**
     * True only for the read-write mounted state; read-only media returns false.
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
