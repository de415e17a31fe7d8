/*
 * Describes one entry shown by DidYouKnowDialog. Each entry holds resource ids for its buttons and
 * icon, a minimum count, two delays and a ShowCondition, while subclasses supply the title and
 * message. The create factories build an anonymous subclass that reads the title and message from
 * string resources, and the shorter overload uses ALWAYS_TRUE. Shown and done timestamps are
 * stored in SharedPreferences under "shown.<key>" and "done.<key>" and kept in volatile fields.
 * getNextTime combines those timestamps with the delays to decide when the entry is due again.
 */
package com.ralderel.cafedroid.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An item to be shown on a {@link DidYouKnowDialog}.
 */

public abstract class DialogItem {
    /**
     * Default condition for the create overload that takes no condition; it never holds an item
     * back.
     */
    static final ShowCondition ALWAYS_TRUE = new ShowCondition() {
        @Override
        public boolean isSatisfied() {
            return true;
        }
    };

    public interface ShowCondition {
        boolean isSatisfied();
    }

    public final int minCount;
    /**
     * Forms the preference names "done.<key>" and "shown.<key>", so two items with the same key
     * share their stored times.
     */
    public final int key;
    public final int positiveTextRes, negativeTextRes, iconRes;
    public final ShowCondition condition;
    public final long doneDelayMillis, shownDelayMillis;
    /**
     * Zero means nothing is cached yet, and the getters then read the preference instead; a stored
     * time of 0 therefore always falls through to the preference.
     */
    private volatile long cachedDoneTime = 0;
    private volatile long cachedShownTime = 0;

    public static DialogItem create(
            final int key,
            final int positiveTextRes,
            final int negativeTextRes,
            final int iconRes,
            final int minCount,
            final long doneDelayMillis,
            final long shownDelayMillis,
            final int titleRes,
            final int messageRes)
    {
        return DialogItem.create(key, positiveTextRes, negativeTextRes, iconRes, minCount,
                doneDelayMillis, shownDelayMillis, titleRes, messageRes, ALWAYS_TRUE);
    }

    public static DialogItem create(
            final int     key,
            final int     positiveTextRes,
            final int     negativeTextRes,
            final int     iconRes,
            final int     minCount,
            final long    doneDelayMillis,
            final long    shownDelayMillis,
            final int     titleRes,
            final int     messageRes,
            ShowCondition condition)
    {
        return new DialogItem(key,
                positiveTextRes,
                negativeTextRes,
                iconRes,
                minCount,
                doneDelayMillis,
                shownDelayMillis,
                condition) {
            @Override
            public String getTitle(Context context) {
                return context.getString(titleRes);
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(messageRes);
            }
        };
    }

    public DialogItem(int key,
                      int positiveTextRes,
                      int negativeTextRes,
                      int iconRes,
                      int minCount,
                      long doneDelayMillis,
                      long shownDelayMillis,
                      ShowCondition condition) {
        this.key = key;
        this.positiveTextRes = positiveTextRes;
        this.negativeTextRes = negativeTextRes;
        this.iconRes = iconRes;
        this.minCount = minCount;
        this.doneDelayMillis = doneDelayMillis;
        this.shownDelayMillis = shownDelayMillis;
        this.condition = condition;
    }

    public abstract String getTitle(Context context);
    public abstract String getMessage(Context context);

    public long getDoneTime(SharedPreferences preferences) {
        // Until a time is stored, the default is Integer.MIN_VALUE widened to a negative long, so
        // getNextTime treats the item as never done.
        return (cachedDoneTime != 0) ? cachedDoneTime : preferences.getLong("done." + this.key, Integer.MIN_VALUE);
    }

    public long getShownTime(SharedPreferences preferences) {
        return (cachedShownTime != 0) ? cachedShownTime : preferences.getLong("shown." + this.key, Integer.MIN_VALUE);
    }

    public long getNextTime(SharedPreferences preferences) {
        // Once the item is done (done time above zero), the next time is the shown time plus
        // doneDelayMillis; otherwise it is the shown time plus shownDelayMillis. Example: shown at
        // 1000 and done, with doneDelayMillis 5000, gives 6000. If the item was never shown,
        // Integer.MIN_VALUE plus any delay below 2^31 ms stays negative, so the item is due at
        // once.
        return (getDoneTime(preferences) > 0) ? getShownTime(preferences) + doneDelayMillis : getShownTime(preferences) + shownDelayMillis;
    }

    public void setDoneTime(SharedPreferences preferences, long time) {
        cachedDoneTime = time;
        // The cache is set first, so later reads see the new time even before apply() finishes
        // writing the preference in the background.
        preferences.edit().putLong("done." + this.key, time).apply();
    }

    public void setShownTime(SharedPreferences preferences, long time) {
        cachedShownTime = time;
        preferences.edit().putLong("shown." + this.key, time).apply();
    }
}
