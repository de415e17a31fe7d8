package com.joanfuentes.hintcase;

import android.view.View;

/**
 * Stand-in for HintCase's ContentHolderAnimator (not served here): how a block appears or goes.
 */
public abstract class ContentHolderAnimator {
    protected static final int DURATION = 300;

    protected abstract void animate(View view);
}
