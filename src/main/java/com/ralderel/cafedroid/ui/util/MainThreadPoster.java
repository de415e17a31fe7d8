/*
 * Each method wraps one widget call in a Runnable posted to the given handler and returns at once.
 * The change happens later on the handler's thread, in the order the calls were posted.
 */
package com.ralderel.cafedroid.ui.util;

import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.widget.CompoundButton;

/**
 * Posts UI updates through a {@code Handler}.
 */
public class MainThreadPoster {
    final Handler handler;
    
    public MainThreadPoster(Handler handler) {
        this.handler = handler;
    }

    /**
     * The value is captured now and applied when the Runnable runs.
     */
    public void setCheckedOnUiThread(final CheckBoxPreference preference, final boolean checked) {
        handler.post(new Runnable() {
            @Override public void run() {
                preference.setChecked(checked);
            }
        });
    }

    public void clickOnUiThread(final CompoundButton button) {
        handler.post(new Runnable() {
            @Override public void run() {
                // performClick runs the button's click handling as a tap would, including toggling
                // its checked state.
                button.performClick();
            }
        });
    }
}
