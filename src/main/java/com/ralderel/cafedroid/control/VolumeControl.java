/*
 * Abstract volume interface with two factories. create returns a control bound to the given
 * activity's stream, and createSilent returns one that ignores every change. DEBUG is shared with
 * subclasses to gate their logging.
 */
package com.ralderel.cafedroid.control;

import android.app.Activity;

import com.ralderel.cafecore.build.BuildFlags;

public abstract class VolumeControl {
    protected static final boolean DEBUG = BuildFlags.isDebug();

    public static VolumeControl createSilent() {
        return new SilentVolumeControl();
    }

    public static VolumeControl create(Activity activity) {
        return new ActivityVolumeControl(activity);
    }

    protected VolumeControl() {
    }

    public abstract void setVolume(int index);

    public abstract void setVolume(int index, int flags);

    public abstract int getVolume();

    public abstract void adjustVolume(int direction);

    public abstract void adjustVolume(int direction, int flags);

    public abstract int getMaxVolume();

    public abstract int getVolumePercent();
}
