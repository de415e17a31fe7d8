/*
 * Produces a new HintcaseTheme from an existing one, with the title and content styles optionally
 * replaced, without touching the global theme.
 */
package com.ralderel.cafedroid.hintcase;

/**
 * Starts as a copy of a theme. Only content and title styles can be overridden; every other value
 * passes through unchanged.
 */
public class HintcaseThemeBuilder {
    volatile int background;
    volatile int bubbleBorderColor;
    volatile int buttonNiceStyle;
    volatile int contentStyle;
    volatile int contentDarkStyle;
    volatile int titleStyle;
    volatile int activityHorizontalMargin;
    volatile int activityVerticalMargin;
    volatile int arrowHeight;
    volatile int arrowWidth;
    volatile int bubbleBorderWidth;
    volatile int cornerRadius;
    volatile int shadow;
    volatile int smallMargin;
    volatile int zeroMargin;
    volatile int bubbleBorderBackground;

    /**
     * Copies all sixteen ids, so build reproduces the source theme exactly when no setter is
     * called.
     */
    public HintcaseThemeBuilder(final HintcaseTheme theme) {
        background                  = theme.background;
        bubbleBorderColor           = theme.bubbleBorderColor;
        buttonNiceStyle             = theme.buttonNiceStyle;
        contentStyle                = theme.contentStyle;
        contentDarkStyle            = theme.contentDarkStyle;
        titleStyle                  = theme.titleStyle;
        activityHorizontalMargin    = theme.activityHorizontalMargin;
        activityVerticalMargin      = theme.activityVerticalMargin;
        arrowHeight                 = theme.arrowHeight;
        arrowWidth                  = theme.arrowWidth;
        bubbleBorderWidth           = theme.bubbleBorderWidth;
        cornerRadius                = theme.cornerRadius;
        shadow                      = theme.shadow;
        smallMargin                 = theme.smallMargin;
        zeroMargin                  = theme.zeroMargin;
        bubbleBorderBackground      = theme.bubbleBorderBackground;
    }

    /**
     * Starts from whatever theme is global at the moment of this call, which may already be a
     * custom one.
     */
    public HintcaseThemeBuilder() {
        this(HintcaseTheme.getInstance());
    }

    /**
     * Takes a style resource id; contentDarkStyle keeps the source theme's value.
     */
    public HintcaseThemeBuilder setContentStyle(final int contentStyle) {
        this.contentStyle = contentStyle;
        return this;
    }

    public HintcaseThemeBuilder setTitleStyle(final int titleStyle) {
        this.titleStyle = titleStyle;
        return this;
    }

    /**
     * Returns a new theme but doesn't install it. Pass the result to HintcaseTheme.setInstance so
     * that launchers created afterwards use it.
     */
    public HintcaseTheme build(){
        return new HintcaseTheme(this);
    }
}
