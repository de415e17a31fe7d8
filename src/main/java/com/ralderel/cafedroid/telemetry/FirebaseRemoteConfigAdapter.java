package com.ralderel.cafedroid.telemetry;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ralderel.cafecore.build.BuildFlags;

public class FirebaseRemoteConfigAdapter extends RemoteConfig {
    private final FirebaseRemoteConfig config;
    private final boolean devMode;

    /**
     * The shared Firebase instance is used. When devMode is false its settings are set, and its
     * developer mode follows the debug build flag rather than the devMode argument.
     */
    public FirebaseRemoteConfigAdapter(boolean devMode) {
        this.config = FirebaseRemoteConfig.getInstance();
        if (!devMode) {
            this.config.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(BuildFlags.isDebug()).build());
        }
        this.devMode = devMode;
    }

    @Override
    public boolean isReady() {
        return config.activateFetched();
    }

    @Override
    public Task<Void> fetch(long expiry) {
        return config.fetch(devMode ? Long.MAX_VALUE : expiry);
    }

    @Override
    public void setDefaults(int res) {
        config.setDefaults(res);
    }

    @Override
    public String getString(String key) {
        return config.getString(key);
    }
}
