package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit (not served here): a part that Fabric starts.
 */
public abstract class Kit {
    protected abstract void onStart(Context context);
}
