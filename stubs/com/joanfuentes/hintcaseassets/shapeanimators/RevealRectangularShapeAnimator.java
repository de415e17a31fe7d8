package com.joanfuentes.hintcaseassets.shapeanimators;

import android.view.View;

import com.joanfuentes.hintcase.ShapeAnimator;

/**
 * Stand-in for HintCase assets' RevealRectangularShapeAnimator (not served here): the overlay fades
 * in.
 */
public class RevealRectangularShapeAnimator extends ShapeAnimator {
    public RevealRectangularShapeAnimator(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 0f, 1f, 1f, 1f, end);
    }
}
