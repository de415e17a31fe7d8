package com.ralderel.cafedroid.hintcase;

/**
 * Starts as a copy of a theme. Only content and title colours can be overridden; every other value
 * passes through unchanged.
 */
public class HintcaseThemeBuilder {
    volatile int background;
    volatile int bubbleBorderColor;
    volatile int buttonNiceColor;
    volatile int contentColor;
    volatile int contentDarkColor;
    volatile int titleColor;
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

    public HintcaseThemeBuilder(final HintcaseTheme theme) {
        background                  = theme.background;
        bubbleBorderColor           = theme.bubbleBorderColor;
        buttonNiceColor             = theme.buttonNiceColor;
        contentColor                = theme.contentColor;
        contentDarkColor            = theme.contentDarkColor;
        titleColor                  = theme.titleColor;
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
     * Copies whatever getInstance returns now; a theme set later is not picked up.
     */
    public HintcaseThemeBuilder() {
        this(HintcaseTheme.getInstance());
    }

    public HintcaseThemeBuilder setContentStyle(final int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public HintcaseThemeBuilder setTitleStyle(final int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /**
     * Each call makes a new theme, and nothing changes globally until it is passed to
     * HintcaseTheme.setInstance.
     */
    public HintcaseTheme build(){
        return new HintcaseTheme(this);
    }
}
