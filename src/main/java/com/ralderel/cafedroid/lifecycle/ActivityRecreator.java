package com.ralderel.cafedroid.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.ralderel.cafedroid.control.AndroidVersion;

/**
 * Used to recreate an activity in an easy way, it takes care of this operation depending on
 * the current SDK independently of the minimum SDK that the application supports 
 */
public class ActivityRecreator {
    private final Activity activity;

    public ActivityRecreator(Activity activity) {
        this.activity = activity;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean recreate() {
        boolean recreated = false;
        // Activity.recreate() exists only from Honeycomb. On older SDKs nothing happens and false
        // is returned, so the caller must restart the activity some other way.
        if (AndroidVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
            activity.recreate();
            recreated = true;
        }
        return recreated;
    }

}
