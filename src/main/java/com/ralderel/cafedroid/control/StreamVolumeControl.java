package com.ralderel.cafedroid.control;

import android.app.Activity;
import android.media.AudioManager;
import android.util.Log;

/**
 * Drives one AudioManager stream; every call targets the stream type fixed at construction.
 */
class StreamVolumeControl extends VolumeControl {
    private static final String TAG = "a";
    final Activity activity;
    private volatile AudioManager volumeManager = null;
    final int streamType;

    public StreamVolumeControl(Activity activity2, int streamType2) {
        this.activity = activity2;
        // a negative stream type falls back to the music stream
        this.streamType = streamType2 < 0 ? 3 : streamType2;
    }

    /**
     * Fetched lazily on first use; concurrent first calls may each fetch it, and the last write
     * wins.
     */
    AudioManager getAudioManager() {
        if (this.volumeManager == null) {
            this.volumeManager = (AudioManager) this.activity.getSystemService("audio");
        }
        return this.volumeManager;
    }

    @Override
    public int getVolume() {
        return getAudioManager().getStreamVolume(this.streamType);
    }

    @Override
    public int getMaxVolume() {
        return getAudioManager().getStreamMaxVolume(this.streamType);
    }

    @Override
    public void setVolume(int index) {
        setVolume2(index, 0);
    }

    @Override
    public void setVolume2(int index, int flags) {
        getAudioManager().setStreamVolume(this.streamType, index, flags);
        if (DEBUG) {
            String str = TAG;
            StringBuilder sb = new StringBuilder("setVolume(");
            sb.append(index);
            sb.append(")");
            Log.d(str, sb.toString());
        }
    }

    @Override
    public void adjustVolume(int direction) {
        adjustVolume2(direction, 0);
    }

    @Override
    public void adjustVolume2(int direction, int flags) {
        getAudioManager().adjustStreamVolume(this.streamType, direction, flags);
        if (DEBUG) {
            String str = TAG;
            StringBuilder sb = new StringBuilder("adjustVolume(");
            sb.append(direction);
            sb.append(")");
            Log.d(str, sb.toString());
        }
    }

    @Override
    public int getVolumePercent() {
        // Rounded to the nearest whole percent: volume 7 of max 15 gives 700 / 15 = 46.67, so 47.
        return Math.round((((float) getVolume()) * 100.0f) / ((float) getMaxVolume()));
    }
}
