/*
 * Drives Android's TextToSpeech so that each speak or playSilence call blocks until its own
 * utterance ends. Engine callbacks for done, error and stop all reach onUtteranceCompleted, which
 * clears the pending id and wakes waiters on the shared lock; onInit wakes them too once the
 * engine is ready. pause, cancel and stop halt the engine and raise a generation counter, so every
 * call still waiting returns. A locale or speed set before initialization is applied in onInit.
 * The nested FilePlayer plays queued audio files on a background thread.
 */
package com.ralderel.cafedroid.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.ralderel.cafecore.media.FileSpeechConfig;
import com.ralderel.cafedroid.control.VolumeControl;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Voice engine over android.speech.tts.TextToSpeech. speak speaks one piece of text and
 * returns when the engine reports it done, or when it is paused, cancelled or stopped.
 */
public class VoiceSpeechEngine extends BaseSpeech implements TextToSpeech.OnInitListener
{
    private static final String TAG = "g";
    /**
     * Request code of the voice data check (ACTION_CHECK_TTS_DATA), answered through
     * SpeechManager.onActivityResult.
     */
    static final int CHECK_DATA_REQUEST = 1234;

    private final Object lock = new Object();
    /**
     * Ids are increasing numbers turned into strings, so a late callback for an earlier utterance
     * never matches the current pendingId.
     */
    private final AtomicInteger utteranceCounter = new AtomicInteger(0);
    final SpeechManager manager;
    volatile Activity activity;
    private volatile Locale locale;
    protected final TextToSpeech textToSpeech;
    protected final FilePlayer player;
    private volatile boolean initialized = false;
    private volatile boolean speaking = false;
    /**
     * Raised by pause, cancel and stop, so every speak waiting at that time returns.
     */
    private volatile int generation = 0;
    /**
     * Id that a speak or playSilence call is waiting on; it is cleared by a matching callback, by
     * a refused synthesis or after a timeout.
     */
    private volatile String pendingId = null;
    private volatile String lastText = null;
    /**
     * Kept so that onInit can apply a rate set before the engine was ready, and so estimateLength
     * can scale by it.
     */
    private volatile float speed = 1.0f;

    VoiceSpeechEngine(SpeechManager manager, Activity activity, Locale locale, FileSpeechConfig params)
    {
        super(VolumeControl.create(activity), EngineType.VoiceSpeech, params);
        this.manager = manager;
        this.activity = activity;
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        // Without params there is no queue, so the FilePlayer never starts a thread and
        // shouldEraseFiles is always true.
        this.player = new FilePlayer((params != null) ? params.getFileQueue() : null);
        Context context = (activity != null) ? activity : manager.context;
        // Initialization is asynchronous: onInit runs later, and until it reports success speak
        // waits and playSilence returns null.
        textToSpeech = new TextToSpeech(context, this);
        // Done, error and stop all release the waiting call, so however the utterance ends the
        // caller is never held past its deadline by a missing completion.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener()
        {
            @Override
            public void onStart(String utteranceId)
            {
                listener.onSpeechPlay();
            }

            @Override
            public void onDone(String utteranceId)
            {
                onUtteranceCompleted(utteranceId);
            }

            @Override
            public void onError(String utteranceId)
            {
                onUtteranceCompleted(utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted)
            {
                onUtteranceCompleted(utteranceId);
            }
        });
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
        // Before initialization the locale is only stored; onInit applies it.
        if (initialized) applyLocale();
    }

    /**
     * Sets the engine language and tells the listener when the voice data is missing or the
     * language is not supported.
     */
    private void applyLocale()
    {
        // Only the missing-data and not-supported results reach the listener; any other result is
        // silent.
        int result = textToSpeech.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA)
        {
            listener.onSpeechNeedInstall();
        }
        else if (result == TextToSpeech.LANG_NOT_SUPPORTED)
        {
            listener.onLanguageNotAvailable(locale.getDisplayName(), locale);
        }
    }

    @Override
    public void onInit(int status)
    {
        // Only SUCCESS counts; any other status leaves the engine uninitialized.
        initialized = (status == TextToSpeech.SUCCESS);
        if (initialized)
        {
            textToSpeech.setSpeechRate(speed);
            applyLocale();
        }
        // Wakes a speak that is waiting for initialization.
        synchronized (lock)
        {
            lock.notifyAll();
        }
        listener.onSpeechInitiated(initialized);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result of the data check other than a pass asks for installation; without an
        // activity only the listener is told.
        if (requestCode == CHECK_DATA_REQUEST && resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
        {
            listener.onSpeechNeedInstall();
            if (activity != null)
            {
                activity.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
            }
        }
    }

    /**
     * Hands one utterance to the engine: spoken aloud here, written to a file by FileSpeechEngine.
     */
    protected int synthesize(String text, boolean verbose, HashMap<String, String> params, String utteranceId)
    {
        // The HashMap is copied into a Bundle for the Bundle-based speak call, and QUEUE_ADD
        // appends behind anything already queued instead of flushing it.
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, bundle, utteranceId);
    }

    /**
     * Milliseconds the engine needs for lenS characters at the current speed (about 15 characters
     * a second at speed 1).
     */
    protected int estimateLength(long lenS, boolean verbose, HashMap<String, String> params, String utteranceId)
    {
        // Example: 30 characters at speed 1 give 30*1000/15 = 2000 ms; at speed 2 they give 1000
        // ms.
        return (int) (lenS * 1000 / (15 * speed));
    }

    public void onUtteranceCompleted(String utteranceId)
    {
        synchronized (lock)
        {
            // Callbacks for other ids do not clear pendingId, but every callback still notifies,
            // so each waiter rechecks its own condition.
            if (utteranceId != null && utteranceId.equals(pendingId))
            {
                pendingId = null;
            }
            lock.notifyAll();
        }
    }

    /**
     * Speaks src and waits until it is done. Returns the utterance id, or null when the engine
     * refused it or it was cut short by pause, cancel or stop.
     */
    @Override
    public String speak(String src, boolean fixMath, boolean fixPunctuation)
    {
        synchronized (lock)
        {
            try
            {
                // A snapshot of the generation; any later pause, cancel or stop makes it differ
                // and ends both waits.
                final int gen = generation;
                // This wait ends only when initialization succeeds, the generation changes or the
                // state is STOPPED.
                while (!initialized && gen == generation && state != PlaybackState.STOPPED)
                {
                    lock.wait();
                }
                // A paused engine refuses new text as well as a stopped one.
                if (gen != generation || state == PlaybackState.STOPPED || state == PlaybackState.PAUSED)
                {
                    return null;
                }
                String utteranceId = Integer.toString(utteranceCounter.incrementAndGet());
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                lastText = src;
                // pendingId is set while the lock is held, and onUtteranceCompleted needs the same
                // lock, so even an immediate callback is handled only after this call starts
                // waiting.
                pendingId = utteranceId;
                speaking = true;
                if (synthesize(src, false, params, utteranceId) != TextToSpeech.SUCCESS)
                {
                    pendingId = null;
                    return null;
                }
                // The estimate bounds each wait, so a lost callback does not hold the request.
                long deadline = System.currentTimeMillis()
                        + estimateLength(src.length(), false, params, utteranceId) * 4L + 10000L;
                // Example: 30 characters at speed 1 estimate 2000 ms, so the deadline is now plus
                // 2000*4 + 10000 = 18000 ms.
                while (utteranceId.equals(pendingId) && gen == generation
                        && System.currentTimeMillis() < deadline)
                {
                    // The wait is at least 1 ms because wait(0) would wait forever once the
                    // remaining time reaches zero.
                    lock.wait(Math.max(1L, deadline - System.currentTimeMillis()));
                }
                // A timeout with an unchanged generation still counts as done; only pause, cancel
                // or stop make the result null.
                boolean done = gen == generation;
                // Clearing the id after a timeout keeps isFinished from staying false.
                if (utteranceId.equals(pendingId)) pendingId = null;
                return done ? utteranceId : null;
            }
            catch (InterruptedException ex)
            {
                Log.e(TAG, "speak", ex);
                return null;
            }
            finally
            {
                // Runs on every exit, including the early null returns and an interrupted wait.
                speaking = false;
            }
        }
    }

    /**
     * Plays silence ms long and waits for it like an utterance.
     */
    @Override
    public String playSilence(long silence, boolean shouldSpell, boolean isFemale)
    {
        synchronized (lock)
        {
            // Unlike speak, this does not wait for initialization.
            if (!initialized || state == PlaybackState.PAUSED || state == PlaybackState.STOPPED)
            {
                return null;
            }
            final int gen = generation;
            String utteranceId = Integer.toString(utteranceCounter.incrementAndGet());
            pendingId = utteranceId;
            textToSpeech.playSilentUtterance(silence, TextToSpeech.QUEUE_ADD, utteranceId);
            try
            {
                // Example: 500 ms of silence gives a deadline of now plus 10500 ms.
                long deadline = System.currentTimeMillis() + silence + 10000L;
                while (utteranceId.equals(pendingId) && gen == generation
                        && System.currentTimeMillis() < deadline)
                {
                    lock.wait(Math.max(1L, deadline - System.currentTimeMillis()));
                }
            }
            catch (InterruptedException ex)
            {
                Log.e(TAG, "silence=" + silence + "ms", ex);
            }
            if (utteranceId.equals(pendingId)) pendingId = null;
            // The id is returned even after an interruption or timeout, unlike speak.
            return utteranceId;
        }
    }

    @Override
    public void start()
    {
        // Only the state changes; the next speak goes ahead because it is no longer STOPPED or
        // PAUSED.
        state = PlaybackState.PLAYING;
    }

    /**
     * Drops what the engine is saying and wakes a waiting speak.
     */
    public void cancel()
    {
        interrupt();
    }

    private void interrupt()
    {
        // The engine is stopped before the lock is taken, then the generation is raised so every
        // call waiting with an older snapshot returns.
        textToSpeech.stop();
        synchronized (lock)
        {
            generation++;
            lock.notifyAll();
        }
    }

    @Override
    public void stop()
    {
        // STOPPED is set first, so besides ending the current wait it refuses new speak calls
        // until start or resume.
        state = PlaybackState.STOPPED;
        cancel();
    }

    @Override
    public void shutdown()
    {
        stop();
        // textToSpeech is final and is never recreated, so the engine cannot speak again after
        // this.
        textToSpeech.shutdown();
    }

    @Override
    public void release()
    {
        shutdown();
    }

    @Override
    public void pause()
    {
        // PAUSED makes new speak and playSilence calls return null until resume or start.
        state = PlaybackState.PAUSED;
        interrupt();
    }

    @Override
    public void resume()
    {
        state = PlaybackState.PLAYING;
    }

    /**
     * As with the Morse engines, asking for another locale also switches the engine to it.
     */
    @Override
    public int getLanguageAvailability(Locale locale)
    {
        locale = (locale == null) ? Locale.getDefault() : locale;
        // Asking about a different locale also switches to it, which applies it at once if the
        // engine is initialized.
        if (!locale.equals(this.locale)) setLocale(locale);
        return textToSpeech.isLanguageAvailable(locale);
    }

    @Override
    public int getLanguageLevel(Locale locale)
    {
        // Unlike getLanguageAvailability, this only asks and never changes the current locale.
        return textToSpeech.isLanguageAvailable((locale == null) ? Locale.getDefault() : locale);
    }

    @Override
    public boolean isEngineSupported(int minVoiceVersion)
    {
        // minVoiceVersion is not consulted; only successful initialization counts.
        return initialized;
    }

    @Override
    public void setPitch(float pitch)
    {
        textToSpeech.setPitch(pitch);
    }

    @Override
    public void setSpeed(float speed)
    {
        this.speed = speed;
        textToSpeech.setSpeechRate(speed);
    }

    @Override
    public boolean isSpeaking()
    {
        return speaking;
    }

    @Override
    public boolean isPaused()
    {
        return state == PlaybackState.PAUSED;
    }

    @Override
    public boolean isReady()
    {
        // Ready means initialized with no speak call in progress.
        return initialized && !speaking;
    }

    @Override
    public boolean isInitialized()
    {
        return initialized;
    }

    @Override
    public boolean isFinished()
    {
        // Finished means no speak is in progress and no utterance is still pending.
        return !speaking && pendingId == null;
    }

    @Override
    public String getLastText()
    {
        return lastText;
    }

    /**
     * Plays the audio files that FileSpeechEngine puts in the queue, in order, on its own thread,
     * and keeps them as the output. Without a queue it does nothing.
     */
    protected static class FilePlayer implements Runnable
    {
        /**
         * Null when there is no queue; every method then skips playback.
         */
        private final BlockingQueue<File> files;
        private volatile Thread thread = null;
        private volatile boolean stopping = false;

        FilePlayer(BlockingQueue<File> files)
        {
            this.files = files;
        }

        /**
         * A file that will not be queued is erased, as nobody plays it.
         */
        boolean shouldEraseFiles()
        {
            // Also true once stop is requested, as files queued after that may not be played.
            return files == null || stopping;
        }

        synchronized void start()
        {
            stopping = false;
            // Only one thread runs at a time; start while it is alive just clears stopping so it
            // keeps going.
            if (files != null && thread == null)
            {
                thread = new Thread(this, "FilePlayer");
                thread.start();
            }
        }

        /**
         * The files still queued are played before the thread ends.
         */
        void stop()
        {
            stopping = true;
        }

        void awaitFinish(long timeoutMs) throws InterruptedException
        {
            Thread t = thread;
            // Returns right away with no thread, and may return before the queue is drained if the
            // timeout passes first.
            if (t != null) t.join(timeoutMs);
        }

        @Override
        public void run()
        {
            try
            {
                File file;
                // While running, poll waits 200 ms so a stop request is noticed; once stopping it
                // does not wait, so queued files are drained and the loop ends at the first empty
                // poll.
                while ((file = files.poll(stopping ? 0 : 200, TimeUnit.MILLISECONDS)) != null || !stopping)
                {
                    if (file != null) play(file);
                }
            }
            catch (InterruptedException ex)
            {
                Log.e(TAG, "FilePlayer", ex);
            }
            finally
            {
                // Cleared on every exit so a later start can create a new thread.
                thread = null;
            }
        }

        private void play(File file)
        {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try
            {
                final Object done = new Object();
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        synchronized (done)
                        {
                            done.notifyAll();
                        }
                    }
                });
                mediaPlayer.prepare();
                // start is called while holding the monitor, so the completion listener cannot
                // notify before this thread begins waiting.
                synchronized (done)
                {
                    mediaPlayer.start();
                    // At least 1 ms covers an unknown duration, and the extra second covers late
                    // completion; a 3000 ms file waits at most 4000 ms.
                    done.wait(Math.max(1, mediaPlayer.getDuration()) + 1000L);
                }
            }
            catch (Exception ex)
            {
                // Any failure is logged and only that file is skipped.
                Log.e(TAG, file.toString(), ex);
            }
            finally
            {
                // Released whether playback finished, timed out or failed.
                mediaPlayer.release();
            }
        }
    }
}
