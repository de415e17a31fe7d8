package com.joanfuentes.hintcaseassets.shapeanimators;

import android.view.View;

import com.joanfuentes.hintcase.ShapeAnimator;

/**
 * Stand-in for HintCase assets' RevealCircleShapeAnimator (not served here): the overlay fades in,
 * scaling about its centre.
 */
public class RevealCircleShapeAnimator extends ShapeAnimator {
    public RevealCircleShapeAnimator(int duration) {
        super(duration);
    }

    @Override
    protected void animate(View overlay, Runnable end) {
        fade(overlay, 0f, 1f, 0.8f, 1f, end);
    }
}
