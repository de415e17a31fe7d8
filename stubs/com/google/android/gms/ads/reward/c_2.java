package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' RewardedVideoAdListener under its shrunk names (AdMob, not
 * served here): a() loaded, a(int) failed, b() opened, c() started, d() closed, e() left the
 * application, f() completed, a(item) rewarded.
 */
public interface c_2 {
    void a();

    void a(int errorCode);

    void b();

    void c();

    void d();

    void e();

    void f();

    void a(a_2 rewardItem);
}
