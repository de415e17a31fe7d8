/*
 * Declares what a speech output engine offers: speaking and silence, pitch, speed and volume,
 * language checks, and start, pause, resume, stop and shutdown. It also declares state queries
 * such as isSpeaking and isReady. Because it extends SpeechListener, every engine can also receive
 * listener callbacks.
 */
package com.ralderel.cafedroid.speech;

import com.ralderel.cafecore.config.Settings;
import com.ralderel.cafedroid.control.VolumeControl;

import java.util.Locale;

public interface SpeechEngine extends SpeechListener
    {
    /**
     * SpeechManager.createEngine builds MorseVibrator and MorseSound in their own cases and sends
     * every other value, including MorseLight, through one default branch that yields a file or
     * voice engine.
     */
    enum EngineType
        {
        MorseVibrator,
        MorseSound,
        MorseLight,
        VoiceSpeech,
        VoicePico,
        VoiceSvox,
        VoiceIvona,
        VoiceGoogle,
        VoiceAcapela,
        }

    int getLanguageAvailability (Locale locale);

    VolumeControl getVolumeControl();

    String playSilence(long silence, boolean shouldSpell, boolean isFemale);

    String speak(String src, boolean fixMath, boolean fixPunctuation);

    void setPitch(float pitch);

    void setListener(SpeechListener listener);

    boolean isEngineSupported (int minVoiceVersion);
    int getLanguageLevel (Locale locale);

    EngineType getEngineType();

    void setSpeed(float speed);

    Settings getSettings();

    void release();

    /**
     * start begins a session of speaking, stop ends it; shutdown also frees the device behind it.
     */
    void start();
    void stop();
    void shutdown();

    boolean isSpeaking();
    boolean isPaused();
    boolean isReady();
    void pause();
    void resume();
    boolean isInitialized();
    boolean isFinished();

    String getLastText();
    }
