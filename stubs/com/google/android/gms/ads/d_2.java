package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize under its shrunk name (AdMob, not served here): a = the
 * 320x50 banner, g = the smart banner (full width, height by screen).
 */
public final class d_2 {
    public static final d_2 a = new d_2(320, 50);
    public static final d_2 g = new d_2(-1, -2);

    final int width;
    final int height;

    private d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner height in dp: a smart banner is 32 dp high up to 400 dp of screen, then 50 or 90. */
    int heightDp(int screenHeightDp) {
        if (height > 0) return height;
        return screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
    }
}
