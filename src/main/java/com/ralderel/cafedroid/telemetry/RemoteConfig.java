/*
 * Remote key/value configuration with defaults from a resource, fetching with an expiry, a
 * readiness check and string lookups.
 */
package com.ralderel.cafedroid.telemetry;

import com.google.android.gms.tasks.Task;

public abstract class RemoteConfig {

    public abstract boolean isReady();

    public abstract Task<Void> fetch(long expiry);

    public abstract void setDefaults(int res);

    public abstract String getString(String key);
}
