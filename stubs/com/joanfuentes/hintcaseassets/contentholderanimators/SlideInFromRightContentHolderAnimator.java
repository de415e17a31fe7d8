package com.joanfuentes.hintcaseassets.contentholderanimators;

import android.view.View;

import com.joanfuentes.hintcase.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' SlideInFromRightContentHolderAnimator (not served here): the block
 * slides in from the right edge.
 */
public class SlideInFromRightContentHolderAnimator extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.setTranslationX(view.getResources().getDisplayMetrics().widthPixels);
        view.animate().translationX(0f).setDuration(DURATION).start();
    }
}
