package com.c.b.d;

import android.view.View;

import com.c.a.g;

/**
 * Stand-in for HintCase assets' UnrevealCircleShapeAnimator under its shrunk name (not served
 * here): the overlay fades out, scaling about its centre.
 */
public class c_2 extends g {
    public c_2(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 1f, 0f, 1f, 0.8f, end);
    }
}
