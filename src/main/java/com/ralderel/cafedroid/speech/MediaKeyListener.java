/*
 * Declares the callbacks an implementer gets for playback keys, volume keys and audio output
 * events; SpeechRequest implements them by pausing, resuming, seeking or changing the volume.
 */
package com.ralderel.cafedroid.speech;

/**
 * Receives the media keys, audio focus changes and becoming-noisy events that
 * SpeechPlayerReceiver maps from the system.
 */
public interface MediaKeyListener
{
    void onAudioFocusGain();

    /**
     * Permanent loss passes false,false; transient loss true,false; duck true,true.
     */
    void onAudioFocusLoss(boolean transientLoss, boolean canDuck);

    void onAudioBecomingNoisy();

    void onPlayPause();

    void onPlay();

    void onPause();

    /**
     * firstPress is false for the repeats of a held key.
     */
    void onNext(boolean firstPress);

    void onPrevious(boolean firstPress);

    void onStop();

    void onVolumeUp();

    void onVolumeDown();
}
