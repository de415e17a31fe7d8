package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (not served here): with(fabric) starts its kits once per process.
 */
public class Fabric {
    private static Fabric instance;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (instance == null) {
            instance = fabric;
            for (Kit kit : fabric.kits) kit.onStart(fabric.context);
        }
        return instance;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits = new Kit[0];

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits);
        }
    }
}
