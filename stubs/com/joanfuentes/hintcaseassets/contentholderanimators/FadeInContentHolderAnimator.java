package com.joanfuentes.hintcaseassets.contentholderanimators;

import android.view.View;

import com.joanfuentes.hintcase.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' FadeInContentHolderAnimator (not served here): the block fades in.
 */
public class FadeInContentHolderAnimator extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }
}
