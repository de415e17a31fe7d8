package com.c.b.a;

import android.view.View;

import com.c.a.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' SlideInFromRightContentHolderAnimator under its shrunk name (not
 * served here): the block slides in from the right edge.
 */
public class b_2 extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.setTranslationX(view.getResources().getDisplayMetrics().widthPixels);
        view.animate().translationX(0f).setDuration(DURATION).start();
    }
}
