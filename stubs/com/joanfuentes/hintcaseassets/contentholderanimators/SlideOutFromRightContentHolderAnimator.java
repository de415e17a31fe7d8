package com.joanfuentes.hintcaseassets.contentholderanimators;

import android.view.View;

import com.joanfuentes.hintcase.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' SlideOutFromRightContentHolderAnimator (not served here): the block
 * slides out past the right edge.
 */
public class SlideOutFromRightContentHolderAnimator extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.animate().translationX(view.getResources().getDisplayMetrics().widthPixels)
                .setDuration(DURATION).start();
    }
}
