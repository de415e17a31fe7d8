/*
 * Turns text into Morse tone patterns and hands each one to the subclass through playPattern, or
 * waits instead when the text is a "%SILENCE%=" command. One lock covers each whole utterance, so
 * utterances play one at a time. pause, resume and stop take the same lock, so while a pattern
 * plays they block until it ends. Only a silence wait lets them in early, because Object.wait
 * releases the lock, and their notifyAll then ends that wait. Utterance ids come from a shared
 * counter, and the MorseCode timing can be swapped at any time through setMorseTiming.
 */
package com.ralderel.cafedroid.speech;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ralderel.cafecore.text.MorseCode;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.control.VolumeControl;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MorseSpeech extends BaseSpeech
        implements
        TextToSpeech.OnInitListener,
        TextToSpeech.OnUtteranceCompletedListener,
        SpeechEngine
{
    private static final String TAG = "b";
    private final Object lock = new Object();
    /**
     * A field separate from BaseSpeech.listener: onInit, playUtterance and this class's
     * setListener all use this one.
     */
    private volatile SpeechListener listener = new NullSpeechListener();
    /**
     * True only while playUtterance is inside its try block, whether it is playing a pattern or a
     * silence.
     */
    private volatile boolean speaking = false;
    private volatile Locale locale;
    private volatile MorseCode morseCode;
    /**
     * Caches the level for this.locale. A first query for the constructor's locale finds a
     * matching locale and so returns this initial 0.
     */
    private volatile int availability = 0;
    /**
     * Feeds both speak and playSilence, so ids run "1", "2", ... across both and never repeat
     * within an instance.
     */
    private AtomicInteger utteranceCounter = new AtomicInteger(0);

    MorseSpeech(Locale locale, EngineType type, int dotLength, int spaceExtra)
    {
        // Morse engines get a silent volume control and no settings object.
        super(VolumeControl.createSilent(), type, null);
        this.locale = (locale == null)
                      ? Locale.getDefault()
                      : locale;
        this.morseCode = createMorseCode(dotLength, spaceExtra);
    }

    public void setMorseTiming(int dotLength, int spaceExtra)
    {
        this.morseCode = createMorseCode(dotLength, spaceExtra);
    }

    /**
     * MorseCode takes words per minute: a dot of d ms is 1200 / d wpm, and a gap unit of g ms
     * gives the Farnsworth speed 60000 / (31 d + 19 g).
     */
    static MorseCode createMorseCode(int dotMs, int gapMs)
    {
        // dotMs must be non-zero or the division throws ArithmeticException. Example: dot 60 ms
        // and gap 60 ms give 1200/60 = 20 wpm and 60000/(1860+1140) = 20 wpm. Dot 100 ms and gap
        // 300 ms give 12 wpm and 60000/8800 = 6 wpm after integer division. Math.max keeps both
        // speeds at least 1, so a 2000 ms dot gives 1 rather than 0.
        return new MorseCode(Math.max(1, 1200 / dotMs), Math.max(1, 60000 / (31 * dotMs + 19 * gapMs)));
    }

    //<editor-fold defaultstate="collapsed" desc="TextToSpeech.OnInitListener">
	/**
	 * Simply call it to notify initiation
	 * 
	 * @param status the initiation status, we don't consider it in this engine
	 */
    @Override
    public void onInit(int status)
    {
        // The status argument is ignored, and the listener always hears true.
        listener.onSpeechInitiated(true);
    }

    @Override
    public String playSilence(long silence, boolean preIntegers, boolean preDecimals){
        synchronized (lock)
        {
            try {
                // Releases the lock while waiting and returns early on notifyAll from pause,
                // resume, stop or wake. As with any Object.wait, a silence of 0 waits until
                // notified.
                lock.wait(silence);
            } catch (InterruptedException ex) {
                // Object.wait clears the interrupt status when it throws; the method then goes on
                // to return an id as usual.
                Log.e(TAG, "silence="+silence+"ms", ex);
            }
            // Draws a new id from the counter even when called from playUtterance, which returns
            // its own id instead.
            return Integer.toString(utteranceCounter.incrementAndGet());
        }
    }
    
    @Override
    public String speak(String text , boolean preIntegers, boolean preDecimals){
        // Setting PLAYING first lets speak play even after pause or stop, since playUtterance
        // returns null in those states.
        state = PlaybackState.PLAYING;
        return playUtterance(text, preIntegers, preDecimals, Integer.toString(utteranceCounter.incrementAndGet()));
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="MorseEngine">
    @Override
    public int getLanguageLevel(Locale locale) {
        // The same level for every locale, null included.
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }
    
    @Override
    public int getLanguageAvailability(Locale locale)
    {
        locale = (locale == null)
                ? Locale.getDefault()
                : locale;

        // Fast path without the lock when the locale matches the cached one.
        if (this.locale != null && this.locale.equals(locale))
        {
            return availability;
        }

        synchronized (lock)
        {
            // The level and the locale are stored together under the lock, so the cache and its
            // key change as a pair.
            availability = getLanguageLevel(locale);
            this.locale = locale;
            return availability;
        }
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public void pause()
    {
        // Wakes any silence wait. Later playUtterance calls return null until speak or
        // resume sets PLAYING again.
        synchronized (lock)
        {
            // While a pattern plays this blocks until playUtterance releases the lock.
            state = PlaybackState.PAUSED;
            lock.notifyAll();
        }
    }

    @Override
    public void resume()
    {
        synchronized (lock)
        {
            state = PlaybackState.PLAYING;
            lock.notifyAll();
        }
    }

    /**
     * Cuts the pattern being played short, then ends any silence wait.
     */
    @Override
    public void stop()
    {
        // Called before taking the lock, so a subclass can cut the pattern short and playUtterance
        // can release the lock. Otherwise the synchronized block would wait out the whole pattern.
        shutdown();
        synchronized (lock)
        {
            state = PlaybackState.STOPPED;
            lock.notifyAll();
        }
    }

    public void wake()
    {
        // Leaves the state unchanged, so a silence wait ends early but later utterances still
        // play.
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    @Override
    public boolean isSpeaking()
    {
        return true;
    }

    @Override
    public boolean isPaused()
    {
        return false;
    }

    @Override
    public boolean isEngineSupported(int engine)
    {
        return true;
    }

    String playUtterance(String text, boolean preIntegers, boolean preDecimals, String utteranceId)
    {
        synchronized (lock)
        {
            // The listener is told before the state check, so it hears about the text even when
            // nothing is played.
            listener.onSpeechPlaying(0, 0, locale, null, text);
            
            // Only PAUSED and STOPPED block; IDLE plays just as PLAYING does.
            if (state == PlaybackState.PAUSED || state == PlaybackState.STOPPED)
            {
                return null;
            }

            speaking = true;
            try
            {
                int[] pattern = morseCode.pattern(text, true);
                if (DEBUG) Log.v(TAG, "pattern.text="+text);
                // Example: "%SILENCE%=500" waits 500 ms through playSilence, with the lock still
                // held except during the wait itself.
                if(text.startsWith("%SILENCE%=")){
                    playSilence(
                        IntParser.parse(text.substring("%SILENCE%=".length())), 
                        preIntegers, 
                        preDecimals);
                }else{
                    // Runs with the lock held; MorseSoundSpeech returns only when the tones have
                    // finished.
                    playPattern(pattern);
                }
            }
            catch (Exception ex)
            {
                // Any failure, including one from parsing the silence length, is logged and
                // swallowed.
                Log.e(TAG, "exception playing morse sound pattern", ex);
            }
            finally
            {
                speaking = false;
            }
        }
        // The id is returned even when an exception was caught; null comes only from the paused or
        // stopped check.
        return utteranceId;
    }

    /**
     * Called with the lock held; the next utterance cannot start until this returns.
     */
    protected abstract void playPattern(int[] pattern);

    @Override
    public void setListener(SpeechListener listener)
    {
        // Writes only this class's listener field, not BaseSpeech.listener.
        this.listener = (listener == null)
                        ? new NullSpeechListener()
                        : listener;
    }
    //</editor-fold>
}
