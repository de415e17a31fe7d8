/*
 * Checks and requests runtime permissions through the support library, with shortcuts for the read
 * and write external storage pair. filterMissing is the shared step: isGranted and
 * requestPermissions both start from the list of permissions not yet granted.
 */
package com.ralderel.cafedroid.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class StoragePermissions {
    /*
     * Storage Permissions
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isPermissionGranted(Context context, String permission) {
        return(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Keeps the input order. No arguments, or all permissions granted, give an empty array.
     */
    public static String[] filterMissing(Activity activity, String... permissions) {
        ArrayList<String> missing = new ArrayList<>();
        // check permissions that has been granted
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
     }

    public static boolean requestPermissions(Activity activity, int requestCode, String... permissions) {
        // find the missing permissions
        String[] missing = filterMissing(activity, permissions);
        // Reflects the state at call time only; permissions granted in the dialog this call opens
        // arrive later through the activity's permission result callback with requestCode.
        boolean granted = (missing.length == 0); // 0 if all are granted

        // ask only about the missing permissions that need no rationale
        ArrayList<String> toRequest = new ArrayList<>();
        for (String permission : missing) {
            // A missing permission for which the system wants a rationale is neither requested nor
            // reported here; the call just returns false for it.
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!show) toRequest.add(permission);
        }

        // No dialog opens when nothing is left to ask, for example when every missing permission
        // needs a rationale.
        if (!toRequest.isEmpty()) {
            // there is no need to show the message
            //  -> DO THE REQUEST
            ActivityCompat.requestPermissions(activity,
                    toRequest.toArray(new String[toRequest.size()]),
                    requestCode);
        }

        return granted;
    }

    public static boolean isGranted(Activity activity, String... permissions) {
        // find the missing permissions
        String[] missing = filterMissing(activity, permissions);
        return (missing.length == 0); // 0 if all are granted
    }

    public static boolean requestReadStorage(Activity activity, int requestCode) {
        return requestPermissions(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean requestStoragePermissions(Activity activity, int requestCode) {
        return requestPermissions(activity, requestCode, storagePermissions);
    }

    public static boolean hasStoragePermissions(Activity activity) {
        return isGranted(activity, storagePermissions);
    }

}
