/*
 * Stream volume control whose stream type is SpeechManager.getSessionId(), so a negative id means
 * music.
 */
package com.ralderel.cafedroid.control;

import android.app.Activity;

import com.ralderel.cafedroid.speech.SpeechManager;

class ActivityVolumeControl extends StreamVolumeControl {
    public ActivityVolumeControl(Activity activity) {
        super(activity, SpeechManager.getSessionId());
    }
}
