/*
 * Base class that Morse engines build on, keeping the shared fields every engine exposes through
 * the SpeechEngine getters. setListener never leaves the listener null, because it puts a
 * NullSpeechListener in place of a null argument, so callers can invoke callbacks without
 * checking. The state field is the only playback state here: start sets it to PLAYING, and
 * subclasses move it to PAUSED or STOPPED and read it before they play. getEngineType and
 * getSettings are final, so subclasses cannot change what they return.
 */
package com.ralderel.cafedroid.speech;

import android.content.Intent;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.speech.SpeechSettings;
import com.ralderel.cafedroid.control.VolumeControl;

import java.util.Locale;

/**
 * Shared base for speech engines. It holds the listener, playback state, engine type and volume control,
 * and its own SpeechListener callbacks do nothing.
 */
public abstract class BaseSpeech implements
        SpeechListener, 
        SpeechEngine
{
    private static final String TAG = "a";
    protected static final boolean DEBUG = BuildFlags.isDebug();
    /**
     * Starts as a NullSpeechListener so a callback invoked before setListener goes somewhere
     * instead of throwing.
     */
    protected volatile SpeechListener listener = new NullSpeechListener();
    /**
     * Volatile so a state written on one thread, as start or a subclass pause does, is seen at
     * once by a thread that is playing.
     */
    protected volatile PlaybackState state = PlaybackState.IDLE;
    protected final EngineType type;
    /**
     * May be null: MorseSpeech passes null here, so getSettings returns null for Morse engines.
     */
    protected final SpeechSettings options;
    private final VolumeControl volumeControl;

    protected BaseSpeech(VolumeControl volumeControl, EngineType type, SpeechSettings options) {
        this.volumeControl = volumeControl;
        this.type = type;
        this.options = options;
    }

    @Override
    public VolumeControl getVolumeControl() {
        return volumeControl;
    }
    
    @Override
    public final EngineType getEngineType()
    {
        return type;
    }

    @Override
    public final SpeechSettings getSettings()
    {
        return options;
    }

    @Override
    public void setListener(SpeechListener listener)
    {
        // A null argument is swapped for a NullSpeechListener, which keeps the field non-null at
        // all times.
        this.listener = (listener == null)
                        ? new NullSpeechListener()
                        : listener;
    }
    
    @Override
	public void release() 
	{
	}

    @Override
    public void start()
    {
        // Only marks the state; nothing is played from here.
        state = PlaybackState.PLAYING;
    }

    //<editor-fold defaultstate="collapsed" desc="SpeechListener Replicator">
    @Override
    public void onSpeechNeedInstall()
    {
    }

    @Override
    public void onSpeechInitiated(boolean initiated)
    {
    }

    @Override
    public void onSpeechStart()
    {
    }

    @Override
    public void onSpeechPlay()
    {
    }

    @Override
    public void onSpeechPlaying(int current, int total, Locale locale, String CutText, String text)
    {
    }

    @Override
    public void onSpeechPause()
    {
    }

    @Override
    public void onSpeechPauseOnCall()
    {
    }

    @Override
    public void onSpeechPauseOnUnplug()
    {
    }

    @Override
    public void onSpeechPauseOnLossFocus()
    {
    }

    @Override
    public void onSpeechPauseOnAudioBecomingNoisy()
    {
    }

    @Override
    public void onSpeechStop()
    {
    }

    @Override
    public void onLanguageNotAvailable(String message, Locale locale)
    {
    }

    /**
     * Package-private hook with an empty body that subclasses in this package can override.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    //</editor-fold>


    protected static enum PlaybackState
    {
        /**
         * MorseSpeech.playUtterance refuses to play in PAUSED or STOPPED and plays in IDLE or
         * PLAYING.
         */
        IDLE,
        PLAYING,
        PAUSED,
        STOPPED
    };

}
