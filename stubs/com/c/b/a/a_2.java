package com.c.b.a;

import android.view.View;

import com.c.a.ContentHolderAnimator;

/**
 * Stand-in for HintCase assets' FadeInContentHolderAnimator under its shrunk name (not served
 * here): the block fades in.
 */
public class a_2 extends ContentHolderAnimator {
    @Override
    protected void animate(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }
}
