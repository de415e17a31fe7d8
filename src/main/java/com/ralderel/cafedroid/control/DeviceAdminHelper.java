/*
 * Wraps DevicePolicyManager for one activity, which the system identifies by the empty nested
 * AdminReceiver component. requestAdmin opens the system activation screen, and isAdminActive
 * reports whether the user accepted. lockScreen and removeAdmin report failure as a false return
 * instead of throwing.
 */
package com.ralderel.cafedroid.control;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DeviceAdminHelper {

    public static class AdminReceiver extends DeviceAdminReceiver {}

    private final Activity activity;
    private final ComponentName adminComponent;
    private final DevicePolicyManager policyManager;


    public DeviceAdminHelper(final Activity activity) {
        this.activity = activity;
        adminComponent = new ComponentName(activity, AdminReceiver.class);
        policyManager =
            (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void requestAdmin(final String description) {
        // request activation + description
        final Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, description);
        // The outcome comes back to the activity's onActivityResult under request code 60094, so
        // that handler must check for the same value.
        activity.startActivityForResult(intent, 60094);
    }

    public boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    /**
     * Returns false instead of throwing when lockNow fails, for example because the admin is not
     * active.
     */
    public boolean lockScreen() {
        boolean status = true;
        try {
            policyManager.lockNow();
        }
        catch (final Exception e) {
            status = false;
        }
        return status;
    }

    public boolean removeAdmin() {
        boolean status = true;
        try {
            policyManager.removeActiveAdmin(adminComponent);
        }
        catch (final Exception e) {
            status = false;
        }
        return status;
    }

}
