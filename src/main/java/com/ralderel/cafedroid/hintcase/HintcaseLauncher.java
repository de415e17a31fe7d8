package com.ralderel.cafedroid.hintcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.c.a.g;

import java.util.ArrayList;

/**
 * Prepares and shows the various parts that make up the help tour.
 */
public class HintcaseLauncher {

    private final Activity activity;
    private final HintcaseTheme style;

    public HintcaseLauncher(final Activity activity) {
        this.activity = activity;
        this.style = HintcaseTheme.getInstance();
    }

    /**
     * Title, description and background go into the bubble only when set, and a zero background id
     * counts as unset. Every config item needs a non-null alignment.
     */
    public void show(final HintcaseConfig config) {
        // Create the title and description bubble
        final com.c.b.c.b_2.a_2 bubbleBuilder
                = new com.c.b.c.b_2.a_2(activity);
        if (config.title != null) {
            bubbleBuilder.a(config.title);
        }
        if (config.description != null) {
            bubbleBuilder.b(config.description);
        }
        if (config.backgroundRes != 0) {
            bubbleBuilder.c(config.backgroundRes);
        }
        if (config.gravity != 0) {
            bubbleBuilder.d(config.gravity);
        }
        bubbleBuilder.a(
                style.activityHorizontalMargin,
                style.activityVerticalMargin,
                style.activityHorizontalMargin,
                style.activityVerticalMargin
        );
        final com.c.b.c.b_2 bubble = bubbleBuilder
                .a(style.titleColor)
                .b(style.contentColor)
                .a();

        // Create the hint items
        final ArrayList<com.c.b.b.b_2> helpItems
                = new ArrayList<com.c.b.b.b_2>();
        for (final HintcaseConfig.HintItem item : config.items) {
            com.c.b.b.b_2.a_2 helpItemBuilder = new com.c.b.b.b_2.a_2(activity);
            final com.c.b.b.b_2 helpItem = helpItemBuilder
                    .a(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .b(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .a(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .b(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .a(item.alignment.rowOffset, item.alignment.columnOffset)
                    .a(item.text)
                    .a(item.target)
                    .a(item.highlighted)
                    .c(style.buttonNiceColor)
                    .a();
            helpItems.add(helpItem);
        }

        // Setup overlay animations
        final g blurInAnim = config.circular ?
                new com.c.b.d.a_2(config.duration) :
                new com.c.b.d.b_2(config.duration);
        final g blurOutAnim = config.circular ?
                new com.c.b.d.c_2(config.duration) :
                new com.c.b.d.d_2(config.duration);

        // Configure overlay
        final View contentView = (config.anchor != null ? config.anchor : activity.getWindow().getDecorView()).getRootView();
        com.c.a.c_2 helpCaseOverlay = new com.c.a.c_2(contentView);
        // Without an anchor, no target is passed to the overlay.
        if (config.anchor != null) {
            helpCaseOverlay = config.circular ?
                    helpCaseOverlay.a(config.anchor, new com.c.b.e.a_2(), false) :
                    helpCaseOverlay.a(config.anchor, false);
        }
        if (config.backgroundAlpha >= 0) {
            final int color = activity.getResources().getColor(style.background, null);
            helpCaseOverlay.c((config.backgroundAlpha << 24) | (color & 0xFFFFFF));
        } else {
            helpCaseOverlay.a(style.background);
        }
        helpCaseOverlay
                .a(blurInAnim, blurOutAnim)
                .a(bubble, new com.c.b.a.a_2());

        // Items are added in config order, after the bubble.
        for (final com.c.b.b.b_2 helpItem : helpItems) {
            helpCaseOverlay.a(helpItem, new com.c.b.a.b_2(), new com.c.b.a.c_2());
        }
        if (config.arrowPosition != null) {
            helpCaseOverlay.a(config.arrowPosition);
        }

        helpCaseOverlay.a(config.dismissOnTouch);
        helpCaseOverlay.b();
    }
}
