package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served here). The stand-ins in
 * stubs/ are the Play services of this build, so they are always available; the error dialogs
 * still work for any code given.
 */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated, disabled or invalid services are errors the user can mend. */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /** A dialog telling of the error, or null for a code the user cannot mend. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (!isUserRecoverableError(errorCode)) return null;
        // requestCode is ignored and the dialog has only an OK button, whereas Play services'
        // dialog offers to install, update or enable the services and reports back under that
        // request code.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        final Dialog dialog = getErrorDialog(errorCode, activity, requestCode, cancelListener);
        if (dialog == null) return false;
        dialog.show();
        return true;
    }
}
