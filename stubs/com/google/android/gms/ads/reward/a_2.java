package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardItem under its shrunk name (AdMob, not served here):
 * a() the reward type, b() the amount.
 */
public final class a_2 {
    private final String type;
    private final int amount;

    a_2(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String a() {
        return type;
    }

    public int b() {
        return amount;
    }
}
