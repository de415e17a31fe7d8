package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener under its shrunk name and shrunk callbacks (AdMob,
 * not served here): a() loaded, a(int) failed, b() opened, c() closed, d() left the application.
 * It is an AdListener, so the ad views call it through the full names.
 */
public abstract class a_2 extends AdListener {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    @Override
    public final void onAdLoaded() {
        a();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }

    @Override
    public final void onAdOpened() {
        b();
    }

    @Override
    public final void onAdClosed() {
        c();
    }

    @Override
    public final void onAdLeftApplication() {
        d();
    }
}
