/*
 * Builds the tip dialog from a fixed list of tips, each gated by a condition. Each condition is a
 * lambda that reads the settings or purchases when the dialog asks, so switching tips off or
 * buying something takes effect without building the list again. The shop tip depends only on
 * having no purchase, so it ignores the tips switch. The Morse tip needs tips on and Morse still
 * off.
 */
package com.ralderel.talktext;

import android.app.Activity;
import android.os.Handler;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.dialog.DialogItem;
import com.ralderel.cafedroid.dialog.DidYouKnowDialog;

/**
 * The tips the player shows now and then. Each tip's key is the drawer item (or, for Morse, the
 * string) that the player opens when the tip is accepted.
 */
public class TipsFactory
{
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * One tip at most every four hours, and none but the shop's while tips are switched off. The
     * first start already gets the Morse tip.
     */
    public static DidYouKnowDialog createTipManager(Activity activity, Handler handler)
    {
        DialogItem.ShowCondition tipsOn = () -> !App.settings.getBoolean("ui.tips.disabled", false);
        DialogItem.ShowCondition unpaid = () -> !App.hasAnyPurchase();
        DialogItem.ShowCondition morseOff = () -> tipsOn.isSatisfied() && !App.settings.isMorseEnabled();
        DialogItem[] items = new DialogItem[]{
                tip(R.string.tip_morse_text, 2, 30 * DAY, R.string.tip_morse_text, morseOff),
                tip(R.id.nav_store, 3, 7 * DAY, R.string.tip_billing_text, unpaid),
                tip(R.id.nav_love, 5, 30 * DAY, R.string.tip_love_text, tipsOn),
                tip(R.id.nav_invite, 9, 30 * DAY, R.string.tip_invite_text, tipsOn),
                tip(R.id.nav_community_users, 11, 60 * DAY, R.string.tip_community_users_text, tipsOn),
                tip(R.id.nav_community_testers, 13, 60 * DAY, R.string.tip_community_testers_text, tipsOn),
                tip(R.id.nav_translate, 15, 60 * DAY, R.string.tip_translate_text, tipsOn),
        };
        // Four hours is 14,400,000 milliseconds, which fits in an int, hence the cast of the long
        // product.
        return new DidYouKnowDialog(activity, handler, (int) (4 * HOUR), 1, items);
    }

    /** Shown from the minCount-th start on; again after delay, or after four times that once done. */
    private static DialogItem tip(int key, int minCount, long delay, int messageRes, DialogItem.ShowCondition condition)
    {
        // The repeat delay after a tip was done is four times the given delay: for the shop tip, 7
        // days becomes 28 days.
        return DialogItem.create(key, R.string.tip_positive, R.string.tip_negative, R.drawable.ic_launcher,
                minCount, 4 * delay, delay, R.string.tip_title, messageRes, condition);
    }
}
