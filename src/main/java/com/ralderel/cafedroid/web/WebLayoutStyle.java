/*
 * Describes how WebActivity lays out a web page: a layout resource, a bit set of toolbar buttons
 * and a bit set of options. The has* methods test single bits. fromName maps a config name to one
 * of three presets. All three presets turn on zoom and wide viewport; only the "help" preset adds
 * buttons, all four of them.
 */
package com.ralderel.cafedroid.web;

import com.ralderel.cafedroid.AppResources;

public class WebLayoutStyle
{
    final int layoutRes;

    final int buttonFlags;

    final int optionFlags;

    /**
     * Button bits and option bits are separate sets tested against separate fields, so the same
     * bit value means different things in each.
     */
    private static int NO_BUTTONS = 0x0;

    private static int BUTTON_BACK = 0x0001;

    private static int BUTTON_FORWARD = 0x0002;

    private static int BUTTON_HOME = 0x0004;

    private static int BUTTON_SEARCH = 0x0008;

    private static int OPTION_EXTRA = 0x0001;

    private static int OPTION_ZOOM = 0x0002;

    private static int OPTION_WIDE_VIEWPORT = 0x0004;

    public WebLayoutStyle(int layoutRes, int buttonFlags, int optionFlags)
    {
        this.layoutRes = layoutRes;
        this.buttonFlags = buttonFlags;
        this.optionFlags = optionFlags;
    }

    /**
     * Matches "blue" and "help" exactly; null or any other name falls back to black().
     */
    public static WebLayoutStyle fromName(String name)
    {
        return "blue".equals(name) ?
                WebLayoutStyle.blue() :
                "help".equals(name) ?
                        WebLayoutStyle.withHelp() :
                        WebLayoutStyle.black();
    }

    public static WebLayoutStyle black()
    {
        return new WebLayoutStyle(
                AppResources.LayoutIds.web_layout_black,
                NO_BUTTONS,
                OPTION_ZOOM | OPTION_WIDE_VIEWPORT
        );
    }

    public static WebLayoutStyle blue()
    {
        return new WebLayoutStyle(
                AppResources.LayoutIds.web_layout_blue,
                NO_BUTTONS,
                OPTION_ZOOM | OPTION_WIDE_VIEWPORT
        );
    }

    public static WebLayoutStyle withHelp()
    {
        return new WebLayoutStyle(
                AppResources.LayoutIds.web_layout_black,
                BUTTON_BACK | BUTTON_FORWARD | BUTTON_HOME | BUTTON_SEARCH,
                OPTION_ZOOM | OPTION_WIDE_VIEWPORT
        );
    }

    /**
     * True when any button bit is set; WebActivity uses this with hasOptions to decide whether to
     * show the button bar at all.
     */
    public boolean hasButtons()
    {
        return (buttonFlags != 0);
    }

    public boolean hasBack()
    {
        // Each bit test masks one flag and compares it to the flag. For example, buttonFlags
        // 0x0005 has back and home but not forward.
        return ((buttonFlags & BUTTON_BACK) == BUTTON_BACK);
    }

    public boolean hasForward()
    {
        return ((buttonFlags & BUTTON_FORWARD) == BUTTON_FORWARD);
    }

    public boolean hasHome()
    {
        return ((buttonFlags & BUTTON_HOME) == BUTTON_HOME);
    }

    public boolean hasSearch()
    {
        return ((buttonFlags & BUTTON_SEARCH) == BUTTON_SEARCH);
    }

    public boolean hasOptions()
    {
        return (optionFlags != 0);
    }

    public boolean hasZoom()
    {
        return ((optionFlags & OPTION_ZOOM) == OPTION_ZOOM);
    }

    public boolean hasWideViewport()
    {
        return ((optionFlags & OPTION_WIDE_VIEWPORT) == OPTION_WIDE_VIEWPORT);
    }
}
