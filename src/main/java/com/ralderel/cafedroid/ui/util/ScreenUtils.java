/*
 * Reads display metrics and configuration from a context's resources and maps raw values to enums.
 * Each lookup has a context overload that fetches the raw value and an int overload that does the
 * mapping. Density goes through ascending thresholds, where each bucket takes values up to and
 * including its constant; layout size comes from masking out the size bits.
 */
package com.ralderel.cafedroid.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtils
{
    public static DisplayMetrics getDisplayMetrics(Context ctx)
    {
        return ctx.getResources().getDisplayMetrics();
    }

    public static Configuration getConfiguration(Context ctx)
    {
        return ctx.getResources().getConfiguration();
    }

    public static DensityBucket getDensityBucket(Context ctx)
    {
        return getDensityBucket(getDisplayMetrics(ctx).densityDpi);
    }

    /**
     * Maps a densityDpi value to its density bucket.
     */
    public static DensityBucket getDensityBucket(int dpi)
    {
        DensityBucket dd;
        // Example: 160 gives mdpi, 200 gives tvdpi, 400 gives xxhdpi. Anything above 640 is
        // unknown, and 0 or less falls into ldpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) { // 120
            dd = DensityBucket.ldpi;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) { // 160
            dd = DensityBucket.mdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_TV) { // 213
            dd = DensityBucket.tvdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) { // 240
            dd = DensityBucket.hdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) { // 320
            dd = DensityBucket.xhdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) { // 480
            dd = DensityBucket.xxhdpi;
        } else if (dpi <= DisplayMetrics.DENSITY_XXXHIGH) { // 640
            dd = DensityBucket.xxxhdpi;
        } else {
            dd = DensityBucket.unknown;
        }
        return dd;
    }

    public static ScreenLayoutSize getScreenLayoutSize(Context ctx)
    {
        return getScreenLayoutSize(getConfiguration(ctx).screenLayout);
    }

    public static ScreenLayoutSize getScreenLayoutSize(int screenLayoutConfiguration)
    {
        ScreenLayoutSize size;
        // The mask drops the other layout bits, so NORMAL combined with a long-screen flag still
        // gives normal.
        switch (screenLayoutConfiguration & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                size = ScreenLayoutSize.small;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                size = ScreenLayoutSize.normal;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                size = ScreenLayoutSize.large;
                break;
            }
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                size = ScreenLayoutSize.xlarge;
                break;
            }
            default: {
                // Configuration.SCREENLAYOUT_SIZE_MASK,
                // Configuration.SCREENLAYOUT_SIZE_UNDEFINED
                size = ScreenLayoutSize.unknown;
                break;
            }
        }
        return size;
    }

    /**
     * Declared in the same order as the thresholds in getDensityBucket.
     */
    public static enum DensityBucket
    {
        ldpi,
        mdpi,
        tvdpi,
        hdpi,
        xhdpi,
        xxhdpi,
        xxxhdpi,
        unknown
    }

    public static enum ScreenLayoutSize
    {
        /** accomodates small layouts such as the QVGA resolution */
        small,
        /** to accommodate typical HVGA smartphones */
        normal,
        /** larger screen */
        large,
        /** very large screen */
        xlarge,
        /** screenLayout is not defined */
        unknown
    }
}
