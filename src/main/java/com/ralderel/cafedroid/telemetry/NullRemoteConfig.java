/*
 * RemoteConfig with no backend: it is never ready, fetch returns null rather than a Task, defaults
 * are ignored and getString returns null.
 */
package com.ralderel.cafedroid.telemetry;

import com.google.android.gms.tasks.Task;

public class NullRemoteConfig extends RemoteConfig {
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public Task<Void> fetch(long expiry) {
        return null;
    }

    @Override
    public void setDefaults(int res) {

    }

    @Override
    public String getString(String key) {
        return null;
    }
}
