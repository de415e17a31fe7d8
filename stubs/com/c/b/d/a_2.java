package com.c.b.d;

import android.view.View;

import com.c.a.g;

/**
 * Stand-in for HintCase assets' RevealCircleShapeAnimator under its shrunk name (not served
 * here): the overlay fades in, scaling about its centre.
 */
public class a_2 extends g {
    public a_2(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 0f, 1f, 0.8f, 1f, end);
    }
}
