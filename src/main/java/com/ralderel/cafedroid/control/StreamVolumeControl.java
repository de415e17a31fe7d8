/*
 * Controls one AudioManager stream on behalf of an activity. The AudioManager is fetched on first
 * use and then cached. The single-argument setters pass no flags to the two-argument forms, which
 * log in debug builds.
 */
package com.ralderel.cafedroid.control;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

class StreamVolumeControl extends VolumeControl {
    private static final String TAG = "a";
    final Activity activity;
    private volatile AudioManager volumeManager = null;
    final int streamType;

    public StreamVolumeControl(Activity activity, int streamType) {
        this.activity = activity;
        // a negative stream type falls back to the music stream
        this.streamType = streamType < 0 ? AudioManager.STREAM_MUSIC : streamType;
    }

    AudioManager getAudioManager() {
        // The service is looked up on first use rather than in the constructor.
        if (this.volumeManager == null) {
            this.volumeManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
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
        setVolume(index, 0);
    }

    @Override
    public void setVolume(int index, int flags) {
        getAudioManager().setStreamVolume(this.streamType, index, flags);
        if (DEBUG) {
            Log.d(TAG, "setVolume(" + index + ")");
        }
    }

    @Override
    public void adjustVolume(int direction) {
        adjustVolume(direction, 0);
    }

    @Override
    public void adjustVolume(int direction, int flags) {
        getAudioManager().adjustStreamVolume(this.streamType, direction, flags);
        if (DEBUG) {
            Log.d(TAG, "adjustVolume(" + direction + ")");
        }
    }

    @Override
    public int getVolumePercent() {
        // Rounds the float ratio to the nearest whole percent. For example, volume 7 of a maximum
        // of 15 gives 700/15 = 46.67, so the result is 47.
        return Math.round((getVolume() * 100.0f) / getMaxVolume());
    }
}
