/*
 * Toggles the on-screen keyboard through InputMethodManager.
 */
package com.ralderel.cafedroid.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class KeyboardUtils {
    private static final String TAG = "e";

    /**
     * Toggles the on screen keyboard.
     *
     * @param activity context
     */
    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm
                = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard when hidden and hides it when shown; 0 passes no hide flags.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
    /**
     * Matches text containing '&', exactly one non-whitespace character, then ';', e.g. "a&b;c".
     */
    private static final Pattern ENTITY_PATTERN = Pattern.compile(".*&\\S;.*");
}
