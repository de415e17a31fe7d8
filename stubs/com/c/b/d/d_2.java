package com.c.b.d;

import android.view.View;

import com.c.a.g;

/**
 * Stand-in for HintCase assets' UnrevealRectangularShapeAnimator under its shrunk name (not served
 * here): the overlay fades out.
 */
public class d_2 extends g {
    public d_2(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 1f, 0f, 1f, 1f, end);
    }
}
