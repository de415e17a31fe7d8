/*
 * Plays an on/off pattern on the device vibrator, converting the int millisecond pattern to the
 * long array that Vibrator expects.
 */
package com.ralderel.cafedroid.pattern;

import android.content.Context;
import android.os.Vibrator;

import com.ralderel.cafecore.util2.StringJoiner;

public class VibratorPatternPlayer implements PatternPlayer {
    private final Vibrator vibrator;

    public VibratorPatternPlayer(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override public void play(int[] pattern) {
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(StringJoiner.toLongArray(pattern), -1);
    }
}
