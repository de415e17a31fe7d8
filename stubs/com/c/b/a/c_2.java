package com.c.b.a;

import android.view.View;

import com.c.a.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' SlideOutFromRightContentHolderAnimator under its shrunk name (not
 * served here): the block slides out past the right edge.
 */
public class c_2 extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.animate().translationX(view.getResources().getDisplayMetrics().widthPixels)
                .setDuration(DURATION).start();
    }
}
