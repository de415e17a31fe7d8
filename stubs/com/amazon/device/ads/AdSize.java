package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdSize (not served here): the banner sizes named.
 */
public final class AdSize {
    public static final AdSize SIZE_AUTO = new AdSize(-1, -1);
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
