/*
 * Turns a HintcaseConfig into a HintCase overlay on an activity and shows it. show builds the
 * title bubble from the config and the shared theme, and turns each item into a button block. It
 * then picks circular or rectangular reveal animators, targets the anchor if there is one, and
 * applies the background colour with an optional alpha override. Finally it attaches the closed
 * listener and touch-to-close flag before calling show. The theme is read once per launcher, and
 * each show call builds a fresh overlay.
 */
package com.ralderel.cafedroid.hintcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcase.ShapeAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.FadeInContentHolderAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.SlideInFromRightContentHolderAnimator;
import com.joanfuentes.hintcaseassets.contentholderanimators.SlideOutFromRightContentHolderAnimator;
import com.joanfuentes.hintcaseassets.extracontentholders.SimpleButtonContentHolder;
import com.joanfuentes.hintcaseassets.hintcontentholders.SimpleHintContentHolder;
import com.joanfuentes.hintcaseassets.shapeanimators.RevealCircleShapeAnimator;
import com.joanfuentes.hintcaseassets.shapeanimators.RevealRectangularShapeAnimator;
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealCircleShapeAnimator;
import com.joanfuentes.hintcaseassets.shapeanimators.UnrevealRectangularShapeAnimator;
import com.joanfuentes.hintcaseassets.shapes.CircularShape;

import java.util.ArrayList;

/**
 * Prepares and shows the various parts that make up the help tour.
 */
public class HintcaseLauncher {

    private final Activity activity;
    /**
     * Captured at construction, so a later HintcaseTheme.setInstance affects only launchers
     * created afterwards.
     */
    private final HintcaseTheme style;

    public HintcaseLauncher(final Activity activity) {
        this.activity = activity;
        this.style = HintcaseTheme.getInstance();
    }

    public void show(final HintcaseConfig config) {
        // Create the title and description bubble
        final SimpleHintContentHolder.Builder bubbleBuilder
                = new SimpleHintContentHolder.Builder(activity);
        // A null title or description, zero background or zero gravity each leave the bubble
        // builder's own value in place.
        if (config.title != null) {
            bubbleBuilder.setContentTitle(config.title);
        }
        if (config.description != null) {
            bubbleBuilder.setContentText(config.description);
        }
        if (config.backgroundRes != 0) {
            bubbleBuilder.c(config.backgroundRes);
        }
        if (config.gravity != 0) {
            bubbleBuilder.setGravity(config.gravity);
        }
        // All four margins are dimension resource ids from the theme, the horizontal and vertical
        // ones each passed twice.
        bubbleBuilder.setMarginByResourcesId(
                style.activityHorizontalMargin,
                style.activityVerticalMargin,
                style.activityHorizontalMargin,
                style.activityVerticalMargin
        );
        final SimpleHintContentHolder bubble = bubbleBuilder
                .setTitleStyle(style.titleStyle)
                .setContentStyle(style.contentStyle)
                .build();

        // Create the hint items
        final ArrayList<SimpleButtonContentHolder> helpItems
                = new ArrayList<SimpleButtonContentHolder>();
        // Each item becomes a WRAP_CONTENT button block positioned by its alignment's two rules,
        // in list order; an item with a null alignment throws here.
        for (final HintcaseConfig.HintItem item : config.items) {
            SimpleButtonContentHolder.Builder helpItemBuilder = new SimpleButtonContentHolder.Builder(activity);
            final SimpleButtonContentHolder helpItem = helpItemBuilder
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRules(item.alignment.rowOffset, item.alignment.columnOffset)
                    .setButtonText(item.text)
                    .setOnClick(item.clickListener)
                    .setCloseHintCaseOnClick(item.highlighted)
                    .setButtonStyle(style.buttonNiceStyle)
                    .build();
            helpItems.add(helpItem);
        }

        // Setup overlay animations
        final ShapeAnimator revealAnimator = config.circular ?
                new RevealCircleShapeAnimator(config.duration) :
                new RevealRectangularShapeAnimator(config.duration);
        final ShapeAnimator unrevealAnimator = config.circular ?
                new UnrevealCircleShapeAnimator(config.duration) :
                new UnrevealRectangularShapeAnimator(config.duration);

        // Configure overlay
        final View contentView = (config.anchor != null ? config.anchor : activity.getWindow().getDecorView()).getRootView();
        HintCase helpCaseOverlay = new HintCase(contentView);
        // A circular config also gives the target a CircularShape; otherwise setTarget uses the
        // library's default shape.
        if (config.anchor != null) {
            helpCaseOverlay = config.circular ?
                    helpCaseOverlay.setTarget(config.anchor, new CircularShape(), false) :
                    helpCaseOverlay.setTarget(config.anchor, false);
        }
        // The alpha replaces the top byte of the theme colour while its RGB stays; for example,
        // alpha 128 with colour 0xFF336699 gives 0x80336699. The two-argument getColor needs API
        // 23 or newer.
        if (config.backgroundAlpha >= 0) {
            final int color = activity.getResources().getColor(style.background, null);
            helpCaseOverlay.setBackgroundColor((config.backgroundAlpha << 24) | (color & 0xFFFFFF));
        } else {
            helpCaseOverlay.setBackgroundColorByResourceId(style.background);
        }
        helpCaseOverlay
                .setShapeAnimators(revealAnimator, unrevealAnimator)
                .setHintBlock(bubble, new FadeInContentHolderAnimator());

        // Every button block slides in from the right and slides back out that way, added in the
        // items' order.
        for (final SimpleButtonContentHolder helpItem : helpItems) {
            helpCaseOverlay.setExtraBlock(helpItem, new SlideInFromRightContentHolderAnimator(), new SlideOutFromRightContentHolderAnimator());
        }
        if (config.closedListener != null) {
            helpCaseOverlay.setOnClosedListener(config.closedListener);
        }

        // Set after all blocks are attached. show must come last, since it displays the overlay as
        // configured so far.
        helpCaseOverlay.setCloseOnTouchView(config.dismissOnTouch);
        helpCaseOverlay.show();
    }
}
