/*
 * Holds the resource ids (colours, dimensions, styles, a drawable) that style hint overlays, with
 * one process-wide instance that HintcaseLauncher reads. The default instance takes its ids from
 * AppResources. To make a custom theme, copy the current one through HintcaseThemeBuilder,
 * override some ids, build it, and install it with setInstance.
 */
package com.ralderel.cafedroid.hintcase;

import com.ralderel.cafedroid.AppResources;

public class HintcaseTheme {
    /** Returns the current theme; the default one is built from the app resources. */
    public static HintcaseTheme getInstance() {
        // Reading the holder loads it on first use, so the default theme and its AppResources
        // lookups happen only then.
        return InstanceHolder.instance;
    }

    /**
     * Replaces the global theme for every later getInstance call; launchers and builders that
     * already read the old one keep it.
     */
    public static void setInstance(final HintcaseTheme instance) {
        InstanceHolder.instance = instance;
    }

    /** Singleton via Initialization-on-demand class holder*/
    private static class InstanceHolder {
        /**
         * Volatile, so a theme installed by setInstance on one thread is seen by getInstance on
         * another.
         */
        static volatile HintcaseTheme instance = new HintcaseTheme();
    }

    /**
     * Every field is an Android resource id, not a resolved value. HintcaseLauncher resolves
     * background, the margins, and the title, content and button styles at show time.
     */
    public final int background;
    public final int bubbleBorderColor;
    public final int buttonNiceStyle;
    public final int contentStyle;
    public final int contentDarkStyle;
    public final int titleStyle;
    public final int activityHorizontalMargin;
    public final int activityVerticalMargin;
    public final int arrowHeight;
    public final int arrowWidth;
    public final int bubbleBorderWidth;
    public final int cornerRadius;
    public final int shadow;
    public final int smallMargin;
    public final int zeroMargin;
    public final int bubbleBorderBackground;

    /**
     * Private, so the only default-valued theme is the one the holder builds.
     */
    private HintcaseTheme(){
        background                  = AppResources.ColorIds.hintcaseBackground;
        bubbleBorderColor           = AppResources.ColorIds.hintcaseBubbleBorder;
        activityHorizontalMargin    = AppResources.DimenIds.hintcaseActivityHorizontalMargin;
        activityVerticalMargin      = AppResources.DimenIds.hintcaseActivityVerticalMargin;
        arrowHeight                 = AppResources.DimenIds.hintcaseArrowHeight;
        arrowWidth                  = AppResources.DimenIds.hintcaseArrowWidth;
        bubbleBorderWidth           = AppResources.DimenIds.hintcaseBubbleBorder;
        cornerRadius                = AppResources.DimenIds.hintcaseCornerRadius;
        shadow                      = AppResources.DimenIds.hintcaseShadow;
        smallMargin                 = AppResources.DimenIds.hintcaseSmallMargin;
        zeroMargin                  = AppResources.DimenIds.hintcaseZeroMargin;
        buttonNiceStyle             = AppResources.StyleIds.hintcaseButtonNice;
        contentStyle                = AppResources.StyleIds.hintcaseContent;
        contentDarkStyle            = AppResources.StyleIds.hintcaseContentDark;
        titleStyle                  = AppResources.StyleIds.hintcaseTitle;
        bubbleBorderBackground       = AppResources.DrawableIds.hintcase_bubble_border_background;
    }

    /**
     * Copies each of the builder's sixteen values; the builder's own fields can change afterwards
     * without affecting this theme.
     */
    public HintcaseTheme(final HintcaseThemeBuilder builder){
        background                  = builder.background;
        bubbleBorderColor           = builder.bubbleBorderColor;
        buttonNiceStyle             = builder.buttonNiceStyle;
        contentStyle                = builder.contentStyle;
        contentDarkStyle            = builder.contentDarkStyle;
        titleStyle                  = builder.titleStyle;
        activityHorizontalMargin    = builder.activityHorizontalMargin;
        activityVerticalMargin      = builder.activityVerticalMargin;
        arrowHeight                 = builder.arrowHeight;
        arrowWidth                  = builder.arrowWidth;
        bubbleBorderWidth           = builder.bubbleBorderWidth;
        cornerRadius                = builder.cornerRadius;
        shadow                      = builder.shadow;
        smallMargin                 = builder.smallMargin;
        zeroMargin                  = builder.zeroMargin;
        bubbleBorderBackground      = builder.bubbleBorderBackground;
    }

}
