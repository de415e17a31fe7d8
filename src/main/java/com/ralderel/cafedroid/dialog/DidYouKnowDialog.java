package com.ralderel.cafedroid.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafedroid.controls.PreferenceButtonBinder;

/**
 * Shows to the user a dialog periodically. Keeps track when the last dialog was shown or done, so
 * when different dialogs are shown for different reasons in a priority order. You can indicate
 * different delays since when the dialog was shown or done.
 */
public class DidYouKnowDialog {
    private static final String tag = "a";
    /**
     * These statics are shared by every instance in the process: the preferences wrapper, the
     * running count, the round-robin index and the last shown time. A zero in any of the numeric
     * ones means it has not yet been loaded from preferences.
     */
    private static volatile SharedPreferences preferences = null;
    private static volatile int shownCount = 0;
    private static volatile int index = 0;
    private static volatile long lastShownTime = 0;
    private static final boolean debug = BuildFlags.isDebug();
    private final int intervalMillis;
    private final DialogItem[] items;
    protected final Activity activity;
    private final Handler handler;
    private volatile boolean enabled = true;
    private volatile DialogItem currentItem = null;
    private volatile DialogInterface.OnClickListener clickListener = null;
    private static final Object lock = new Object();
    /**
     * Records the done time of the item on screen and passes that item's key, not the pressed
     * button, to the click listener. The negative button has no listener, so declining leaves the
     * done time unset.
     */
    private volatile DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            synchronized (lock) {
                currentItem.setDoneTime(preferences, System.currentTimeMillis());

                if (clickListener != null) {
                    clickListener.onClick(dialog, currentItem.key);
                }
            }
        }
    };

    /**
     * Creates a new dialog displayer.
     *
     * @param activity       {@link Activity} where to show the dialogs.
     * @param handler        {@link Handler} kept by this displayer.
     * @param intervalMillis Minimum time between two shown dialogs.
     * @param mode           Mode handed to the preferences wrapper.
     * @param items          List of dialogs to show, note that only one will be choose, picked in RoundRobin way.
     */
    public DidYouKnowDialog(
            Activity activity,
            Handler handler,
            int intervalMillis,
            int mode,
            DialogItem[] items) {

        this.activity = activity;
        this.handler = handler;
        this.intervalMillis = intervalMillis;
        // create a copy to avoid mutability
        this.items = items.clone();
        // Only the first instance creates the preferences wrapper. The mode given to any later
        // instance is ignored.
        preferences = (preferences == null)
                ? new PreferenceButtonBinder(activity.getSharedPreferences("cafedroid.DidYouKnow", Context.MODE_PRIVATE), mode)
                : preferences;
    }

    /**
     * Show the next dialog if needed.
     *
     * @return The dialog created for the next item, or null if no dialog is due.
     */
    public AlertDialog showNext() {
        synchronized (lock) {
            final long currentTime = System.currentTimeMillis();
            // The count grows and is saved on every call, even when the interval, the enabled flag
            // or the items keep a dialog from showing.
            shownCount = (shownCount != 0) ? shownCount : preferences.getInt("count", 1);
            shownCount = shownCount + 1;
            preferences.edit().putInt("count", shownCount).apply();

            // wait at least intervalMillis since the last shown dialog
            lastShownTime = (lastShownTime != 0) ? lastShownTime : preferences.getLong("shown", 1);
            if (currentTime < lastShownTime + intervalMillis) {
                return null;
            }

            if (!getEnabled()) {
                return null;
            }

            index = (index != 0) ? index : preferences.getInt("index", 0);

            // search for the next dialog to be shown, starting from the saved round-robin index
            AlertDialog result = null;

            // The index advances once per item checked, so the next search starts just after the
            // item that was shown. With items A, B, C and index 0, if B is shown the saved index
            // is 2 and C is checked first next time. With no items nothing is shown and the index
            // stays unchanged.
            for (int i = 0; i < items.length; i++) {
                final DialogItem item = items[(index++) % items.length];

                if (shownCount >= item.minCount
                        && currentTime >= item.getNextTime(preferences)
                        && item.condition.isSatisfied()) {
                    result = showDialog(item);
                    break;
                }
            }

            preferences.edit().putInt("index", index).apply();
            return result;
        }
    }

    /**
     * Shown times are saved before the dialog is built. The item counts as shown and the interval
     * restarts even if the activity is finishing or the window token is bad.
     */
    private AlertDialog showDialog(final DialogItem item) {
        final long currentTime;

        currentItem = item;
        currentTime = System.currentTimeMillis();
        lastShownTime = currentTime;
        item.setShownTime(preferences, currentTime);
        preferences.edit().putLong("shown", currentTime).apply();

        if (debug) {
            Log.v(tag, "showDialog(" + item.getTitle(activity) + " " + item.getMessage(activity) + ")");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(item.getMessage(activity))
                .setTitle(item.getTitle(activity))
                .setCancelable(false) // the user is forced to chose
                .setPositiveButton(item.positiveTextRes, positiveListener)
                .setNegativeButton(item.negativeTextRes, null)
                .setIcon(item.iconRes);

        try {
            // it might be probable that the activity could be finishing when wanting to show the dialog
            if (!activity.isFinishing()) {
                AlertDialog dialog = builder.create();
                // The dialog is returned even if the activity began finishing after create, in
                // which case it was never shown.
                if (!activity.isFinishing()) {
                    dialog.show();
                }
                return dialog;
            }
        } catch (WindowManager.BadTokenException e) {
            Log.e(tag, item.toString(), e);
        }
        return null;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
