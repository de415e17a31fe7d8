package com.joanfuentes.hintcase;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for HintCase's ContentHolder (not served here): makes the view of a block that the
 * overlay shows; close closes the overlay.
 */
public abstract class ContentHolder {
    protected abstract View view(Context context, Runnable close);
}
