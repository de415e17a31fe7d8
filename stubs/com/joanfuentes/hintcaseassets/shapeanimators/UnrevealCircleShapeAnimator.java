package com.joanfuentes.hintcaseassets.shapeanimators;

import android.view.View;

import com.joanfuentes.hintcase.ShapeAnimator;

/**
 * Stand-in for HintCase assets' UnrevealCircleShapeAnimator (not served here): the overlay fades
 * out, scaling about its centre.
 */
public class UnrevealCircleShapeAnimator extends ShapeAnimator {
    public UnrevealCircleShapeAnimator(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 1f, 0f, 1f, 0.8f, end);
    }
}
