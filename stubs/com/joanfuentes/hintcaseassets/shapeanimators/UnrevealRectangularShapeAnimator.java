package com.joanfuentes.hintcaseassets.shapeanimators;

import android.view.View;

import com.joanfuentes.hintcase.ShapeAnimator;

/**
 * Stand-in for HintCase assets' UnrevealRectangularShapeAnimator (not served here): the overlay
 * fades out.
 */
public class UnrevealRectangularShapeAnimator extends ShapeAnimator {
    public UnrevealRectangularShapeAnimator(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 1f, 0f, 1f, 1f, end);
    }
}
