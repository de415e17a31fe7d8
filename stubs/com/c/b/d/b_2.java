package com.c.b.d;

import android.view.View;

import com.c.a.g;

/**
 * Stand-in for HintCase assets' RevealRectangularShapeAnimator under its shrunk name (not served
 * here): the overlay fades in.
 */
public class b_2 extends g {
    public b_2(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 0f, 1f, 1f, 1f, end);
    }
}
