package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (AdMob, not served here): BANNER is the 320x50 banner,
 * SMART_BANNER the smart banner (full width, height by screen).
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner height in dp: a smart banner is 32 dp high up to 400 dp of screen, then 50 or 90. */
    int heightDp(int screenHeightDp) {
        if (height > 0) return height;
        return screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
    }
}
