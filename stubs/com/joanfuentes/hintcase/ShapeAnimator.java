package com.joanfuentes.hintcase;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Stand-in for HintCase's ShapeAnimator (not served here): how the overlay
 * appears or goes, over a duration in milliseconds.
 */
public abstract class ShapeAnimator {
    protected final int duration;

    protected ShapeAnimator(int duration) {
        this.duration = duration;
    }

    /** Animates the overlay view and runs end (if any) when done. */
    protected abstract void animate(View overlay, Runnable end);

    /** Fades the view from one alpha and scale to another. */
    protected final void fade(View view, float fromAlpha, float toAlpha, float fromScale, float toScale, Runnable end) {
        view.setAlpha(fromAlpha);
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        final ViewPropertyAnimator animator = view.animate().alpha(toAlpha).scaleX(toScale).scaleY(toScale)
                .setDuration(duration);
        if (end != null) animator.withEndAction(end);
        animator.start();
    }
}
