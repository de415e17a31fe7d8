package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (not served here): developer mode lets every
 * fetch through, whatever the cache expiry.
 */
public class FirebaseRemoteConfigSettings {
    final boolean developerMode;

    private FirebaseRemoteConfigSettings(Builder builder) {
        developerMode = builder.developerMode;
    }

    public static class Builder {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
