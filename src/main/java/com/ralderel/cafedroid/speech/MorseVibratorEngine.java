/*
 * Plays Morse patterns on the device vibrator. playPattern starts a one-shot vibration and blocks
 * on lock for the pattern's total duration. pause, resume and shutdown cancel the vibrator and
 * call notifyAll on the same lock, which wakes a blocked playPattern early. Status queries return
 * fixed values, and speed and pitch are ignored.
 */
package com.ralderel.cafedroid.speech;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.ralderel.cafecore.logging.Logger2;

import java.util.Locale;

/**
 * Morse engine that plays its patterns on the vibrator.
 */
public class MorseVibratorEngine extends MorseSpeech
{
    private final static String logTag = "n";

    private final static Logger2 logger = Logger2.getLogger(MorseVibratorEngine.class);

    private final Object lock = new Object();

    private final Vibrator vibrator;

    MorseVibratorEngine(Context context, SpeechManager engineManager,
            Locale desiredLocale, int dotLength, int spaceExtra)
    {
        super(desiredLocale, SpeechEngine.EngineType.MorseVibrator, dotLength, spaceExtra);
        // Fetched once from the system service and used for every pattern and cancel.
        vibrator=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public boolean isEngineSupported(int apiVersion)
    {
        return true;
    }

    @Override
    public int getLanguageAvailability(Locale locale)
    {
        return 0;
    }

    @Override
    public int getLanguageLevel(Locale locale)
    {
        return 0;
    }

    @Override public boolean isSpeaking() { return true; }
    @Override public boolean isPaused() { return false; }
    @Override public boolean isReady() { return false; }
    @Override public boolean isInitialized() { return true; }
    @Override public boolean isFinished() { return true; }
    @Override public String getLastText() { return "vibrator"; }

    @Override public void setSpeed(float speed) {}
    @Override public void setPitch(float pitch) {}

    @Override
    public void onUtteranceCompleted(String utteranceId)
    {
        if (DEBUG) { Log.d(logTag, "utterance=" + utteranceId); }
    }

    @Override
    protected void playPattern(int[] pattern)
    {
        synchronized (lock)
        {
            try
            {
                long totalDuration=0;
                long[] longPattern=new long[pattern.length];

                // Each int is widened for Vibrator.vibrate and summed, e.g. {100, 200, 100} gives
                // a total of 400, the longest wait below.
                for (int i = 0; i < pattern.length; i++)
                {
                    int duration = pattern[i];
                    longPattern[i] = duration;
                    totalDuration += duration;
                }

                // play sequence and wait until it ends or is cancelled
                vibrator.vibrate(longPattern, -1 /*repeat*/);
                // Object.wait(0) would wait with no time limit, so an empty or all-zero pattern
                // skips waiting.
                if (totalDuration > 0)
                {
                    // Waiting releases lock, so resume or shutdown can cancel the vibration and
                    // wake this thread early.
                    lock.wait(totalDuration);
                }
            }
            catch (InterruptedException e)
            {
                // An interruption only logs and returns, leaving any vibration already started
                // running.
                Log.e(logTag, "error in vibrator", e);
            }
        }
    }

    /**
     * Cancels the running pattern first, so the pause does not wait for it to end.
     */
    @Override
    public void pause()
    {
        // Cancels and wakes a running playPattern before super.pause, so the pause does not block
        // behind it.
        shutdown();
        super.pause();
    }

    @Override
    public void resume()
    {
        synchronized (lock)
        {
            // Same steps as shutdown: stop the current vibration and release any thread waiting in
            // playPattern.
            vibrator.cancel();
            lock.notifyAll();
        }
    }

    @Override
    public void shutdown()
    {
        synchronized (lock)
        {
            vibrator.cancel();
            lock.notifyAll();
        }
    }

}
