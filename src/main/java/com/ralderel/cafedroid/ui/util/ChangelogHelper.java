/*
 * Decides whether to show a changelog by comparing "versionCode+versionName" with the version
 * stored in default shared preferences. On the first run it only stores the current version, so
 * nothing is shown; afterwards, any change of code or name sets the flag. displayChangelog shows a
 * web dialog whose button stores the current version and clears the flag. One instance is kept per
 * application context.
 */
package com.ralderel.cafedroid.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.ralderel.cafedroid.AppResources;
import com.ralderel.cafedroid.control.AppVersion;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;
import com.ralderel.cafedroid.web.WebAlertDialog;

public class ChangelogHelper {
    
    /**
     * Cached instance; it is replaced when a different application context is passed.
     */
    private volatile static ChangelogHelper instance;
    final TolerantSharedPreferences prefs;
    final int versionCode;
    final String versionName;
    final String version;
    final Context appContext;
    volatile boolean showChangelog;
    
    public static ChangelogHelper getInstance(Context context){
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ChangelogHelper(appContext);
        }
        return instance;
    }
    
    private ChangelogHelper(Context context) {
        this.appContext = context;
        
        this.prefs = new TolerantSharedPreferences(PreferenceManager.getDefaultSharedPreferences(context), 333);
        this.versionCode = AppVersion.getVersionCode(context);
        this.versionName = AppVersion.getVersionName(context);
        // Example: code 12 and name "1.2" give "12+1.2".
        this.version = versionCode + "+" + versionName;
        String lastVersion = prefs.getString("showchangelog.last.version", "");
        
        // Example: stored "11+1.1" and current "12+1.2" give true; a stored value equal to the
        // current one, or an empty one, gives false.
        showChangelog = !version.equals(lastVersion) && !lastVersion.isEmpty();
        
        if (lastVersion.isEmpty()){
            // first run: just store the current version
            prefs.edit().putString("showchangelog.last.version", version).apply();
        }
        
    }

    public boolean isShowChangelog() {
        return showChangelog;
    }
    
    public AlertDialog displayChangelog(
            Activity activity, 
            String url,
            int titleResId, 
            int iconResId) 
    {
        AlertDialog dialog = null;
        
        // For a finishing activity nothing is shown and null is returned, so callers must allow
        // null.
        if(!activity.isFinishing()){
            String title = activity.getString(titleResId);

            // The title is the changelog title, a newline, then the given title, " v" and the
            // version name, e.g. "Changelog\nApp v1.2".
            dialog = WebAlertDialog.create(
                activity, 
                activity.getString(AppResources.StringIds.changelog_title)
                + "\n" + title + " v" + versionName, 
                url, 
                iconResId, 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // remember version
                        prefs.edit().putString("showchangelog.last.version", version).apply();
                        // The version is stored only from this button, so the flag stays set until
                        // it is pressed, and a new instance would compute true again.
                        showChangelog = false;
                        dialog.dismiss();
                    }
                });
            dialog.show();
        }
        return dialog;
    }
}
