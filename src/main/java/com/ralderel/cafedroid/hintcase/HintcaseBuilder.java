/*
 * Collects the settings for one hint overlay through chained setters and freezes them into a
 * HintcaseConfig on build, which HintcaseLauncher then reads. The anchor, its context and the
 * circular flag are fixed at construction, while the other fields can change until build is
 * called. A builder can be built more than once, and each call takes a fresh snapshot.
 */
package com.ralderel.cafedroid.hintcase;

import android.content.Context;
import android.view.View;

import com.joanfuentes.hintcase.HintCase;

import java.util.ArrayList;

public class HintcaseBuilder {

    final View anchor;
    final Context context;
    final boolean circular;
    /**
     * Copied into each config at build time, so the config gets its own list while the HintItem
     * objects inside it are shared.
     */
    final ArrayList<HintcaseConfig.HintItem> items = new ArrayList<HintcaseConfig.HintItem>();

    /**
     * Zero, the default, makes the launcher keep the bubble's own background.
     */
    volatile int backgroundRes;
    /**
     * Handed to both the reveal and unreveal shape animators; 300 unless set.
     */
    volatile int duration = 300;
    volatile boolean dismissOnTouch;
    volatile CharSequence title;
    volatile CharSequence description;
    volatile HintCase.OnClosedListener closedListener;
    /**
     * Gravity of the title and body in the bubble; 0 keeps the bubble's own.
     */
    volatile int gravity;
    /**
     * Alpha (0-255) of the overlay's background colour; -1 keeps the colour's own.
     */
    volatile int backgroundAlpha = -1;

    /**
     * With no anchor, the overlay covers the activity window and highlights no target.
     */
    public HintcaseBuilder(final Context context, final boolean circular) {
        this.context = context;
        this.anchor = null;
        this.circular = circular;
    }

    public HintcaseBuilder(final View anchor, boolean circular) {
        this.context = anchor.getContext();
        this.anchor = anchor;
        this.circular = circular;
    }

    /**
     * Formats the string resource with args through the context, then stores the result as
     * setTitle(CharSequence) does.
     */
    public HintcaseBuilder setTitle(int titleRes, Object... args) {
        return setTitle(this.context.getString(titleRes, args));
    }

    public HintcaseBuilder setTitle(final CharSequence title) {
        this.title = title;
        return this;
    }

    public HintcaseBuilder setBody(int descriptionRes, Object... args) {
        return setDescription(this.context.getString(descriptionRes, args));
    }

    public HintcaseBuilder setDescription(final CharSequence description) {
        this.description = description;
        return this;
    }

    public HintcaseBuilder setBackgroundRes(final int backgroundRes) {
        this.backgroundRes = backgroundRes;
        return this;
    }

    public HintcaseBuilder setCloseOnTouch(final boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public HintcaseBuilder setDuration(final int duration) {
        this.duration = duration;
        return this;
    }

    public HintcaseBuilder setListener(final HintCase.OnClosedListener closedListener) {
        this.closedListener = closedListener;
        return this;
    }

    public HintcaseBuilder setGravity(final int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HintcaseBuilder setBackgroundAlpha(final int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        return this;
    }

    public HintcaseConfig build() {
        return new HintcaseConfig(this);
    }
}
