/*
 * Keeps one current SpeechRequest and decides whether a speak call can reuse it or must replace
 * it. Requests are built through createEngine, which keeps at most one engine of each stored kind
 * and stops the kinds the new request does not use. When a request is replaced, its spoken time,
 * characters and wait time are added to running totals. The manager also routes activity results
 * and pauses the current request when a headset is unplugged. shutdown, also called from finalize,
 * releases the executor, voice engine, headset receiver and audio focus.
 */
package com.ralderel.cafedroid.speech;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.ralderel.cafecore.text.classifier.Classifier;
import com.ralderel.cafecore.text.classifier.LanguageClassifier;
import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.media.FileSpeechConfig;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.control.HeadsetReceiver;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("UnusedDeclaration")
public class SpeechManager
    {
    private static final String TAG = "h";
    private static final Logger2 LOG = Logger2.getLogger(SpeechManager.class);
    /**
     * Static, so it is shared by every manager; it is -1 until setSessionId is called.
     */
    private static volatile int sessionId = -1;
    private static final boolean DEBUG = BuildFlags.isDebug();

    private final Object lock = new Object();
    /**
     * engine holds whatever createEngine returned last; the three typed fields keep the voice and
     * Morse instances so they can be reused or stopped later.
     */
    private volatile BaseSpeech engine = null;
    private volatile VoiceSpeechEngine voiceEngine = null;
    private volatile MorseSoundSpeech morseSoundEngine = null;
    private volatile MorseVibratorEngine morseVibratorEngine = null;
    /**
     * These timings are handed to Morse engines when they are built, and pushed again into the
     * active one when speak reuses a request.
     */
    private volatile int dotMs = 20;
    private volatile int gapMs = 20;
    private volatile int wordGapMs = 600;
    private volatile int toneHz = 600;
    private volatile boolean paused = false;
    /**
     * These totals include only requests already replaced; the current request's figures are added
     * only when speak replaces it.
     */
    private volatile long spokenChars = 0;
    private volatile FileSpeechConfig profile;
    /**
     * This is the normalized title from setTitle; it is passed to matches and copied into each new
     * request as managerTitle.
     */
    private volatile String text = null;
    private volatile boolean keepAudio = false;
    private volatile long speakTime = 0;
    private volatile long waitTime = 0;

    final Context context;
    private volatile Activity activity;
    private volatile Locale locale;
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final RecognitionHandler resultHandler;
    private volatile SpeechRequest request = null;

    public SpeechManager(Activity activity, Locale currentLocale)
        {
        // The application context outlives the activity, which setActivity can later replace.
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.locale = currentLocale != null ? currentLocale : Locale.getDefault();

        // RecognitionHandler stores this locale in a final field, so later setLocale calls do not
        // reach it.
        resultHandler = new RecognitionHandler(this, activity, locale);
        // headsetListener is a field initializer, so it is already set when the constructor body
        // runs, even though it appears later in the source.
        headsetReceiver = new HeadsetReceiver(context, headsetListener);
        headsetReceiver.register();
        }

    /**
     * Pulling the headset out pauses the request that is speaking. Media keys reach the request
     * through SpeechPlayerReceiver.
     */
    private final HeadsetReceiver headsetReceiver;
    private final HeadsetReceiver.HeadsetEventListener headsetListener = new HeadsetReceiver.HeadsetEventListener()
        {
        // -1 until the first event, so only an actual change from state 1 to state 0 counts as an
        // unplug; a first event of 0 does not.
        private volatile int lastState = -1;

        @Override
        public void onMediaKey(int keyCode)
            {
            }

        @Override
        public void onHeadsetState(int state)
            {
            // request is read once, so a speak call replacing it between the check and the call
            // cannot change which request is paused.
            SpeechRequest current = request;
            if (lastState == 1 && state == 0 && current != null) current.onHeadsetUnplugged();
            lastState = state;
            }
        };

    /**
     * Passing null creates a manager; otherwise the given one is reused with its activity and
     * locale updated, and a null locale becomes Locale.getDefault().
     */
    public static SpeechManager getInstance(SpeechManager manager, Activity activity, Locale currentLocale)
        {
        if (manager == null) manager = new SpeechManager(activity, currentLocale);
        else
            {
            manager.setActivity(activity);
            manager.setLocale(currentLocale);
            }

        return manager;
        }

    public void setActivity(Activity activity)
        {
        synchronized(lock)
            {
            this.activity = activity;

            if (voiceEngine != null) voiceEngine.setActivity(activity);

            }
        }

    public void setLocale(Locale locale)
        {
        synchronized (lock)
            {
            this.locale = locale != null ? locale : Locale.getDefault();
            if (voiceEngine != null) voiceEngine.setLocale(this.locale);
            }
        }

    public String getText()
        {
        return text;
        }

    /**
     * Stored normalized; speak compares against this normalized form.
     */
    public void setTitle(String text)
        {
        this.text = IntParser.normalize(text);
        }

    /**
     * Unlike configure, this stores all three values as given, including zero or negative ones,
     * and never touches toneHz.
     */
    public void setMorseTiming(int dotMs, int gapMs, int wordGapMs)
        {
        this.dotMs = dotMs;
        this.gapMs = gapMs;
        this.wordGapMs = wordGapMs;
        }

    /**
     * The Morse dot and gap in milliseconds and the tone frequency in Hz for the engines built
     * next; a value not above zero keeps the one set before.
     */
    public void configure(int dotMs, int gapMs, int toneHz)
        {
        if (dotMs > 0) this.dotMs = dotMs;
        if (gapMs > 0) this.gapMs = gapMs;
        if (toneHz > 0) this.toneHz = toneHz;
        }

    /**
     * When set, a request that replaces a speaking one waits paused instead of going on.
     */
    public void setPaused(boolean paused)
        {
        this.paused = paused;
        }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
        {
        switch(requestCode)
            {
            // Results of the voice data check go to the current engine, and are dropped if no
            // engine exists yet.
            case VoiceSpeechEngine.CHECK_DATA_REQUEST:
                if (engine != null) engine.onActivityResult(requestCode, resultCode, data);
                break;
            // Recognition results go to RecognitionHandler; any other request code is ignored.
            case 1235:
                resultHandler.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }

    @Override
    protected void finalize() throws Throwable
        {
        shutdown();
        super.finalize();
        }

    public void shutdown()
        {
        // shutdownNow stops pending tasks and interrupts the running one; the voice engine is
        // stopped as well, and the audio focus that speak took is given back.
        executor.shutdownNow();
        if (voiceEngine != null) voiceEngine.stop();
        headsetReceiver.unregister();
        SpeechPlayerReceiver.abandonAudioFocus();
        }

    public SpeechRequest createRequest(Classifier classifier, String title, String text, Locale locale, SpeechEngine.EngineType engineType)
        {
        // createEngine runs first, so building a request can already stop or replace engines
        // before the request exists.
        SpeechRequest request = new SpeechRequest(context, createEngine(engineType), classifier, title, text, locale);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Each request gets its own partial wake lock, which lets the CPU keep running while the
        // screen is off.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SpeechManager.WakeLock");
        request.setWakeLock(wakeLock);
        // The profile and manager title are copied so that matches can later compare against the
        // values this request was built with.
        request.profile = profile;
        request.managerTitle = this.text;

        return request;
        }

    private SpeechEngine createEngine(SpeechEngine.EngineType engineType)
        {
        // These flags are set inside the switch and acted on after it, so the instance just built
        // is never the one stopped. Switching from voice to MorseSound, for example, stops the
        // voice engine and clears it, so the next voice request builds a new one.
        boolean stopVibrator = false;
        boolean stopVoice = false;
        boolean stopSound = false;

        switch(engineType)
            {
            case MorseVibrator:
                morseVibratorEngine = new MorseVibratorEngine(context, this, locale, dotMs, gapMs);
                engine = morseVibratorEngine;

                stopSound = morseSoundEngine != null;
                stopVoice = voiceEngine != null;
                break;

            case MorseSound:
                morseSoundEngine = new MorseSoundSpeech(locale, dotMs, gapMs, toneHz);
                engine = morseSoundEngine;

                stopVibrator = morseVibratorEngine != null;
                stopVoice = voiceEngine != null;
                break;

            default:
                if (profile != null)
                    {
                    // The file engine is kept only in engine, not in a typed field, and this
                    // branch leaves any existing voice engine running.
                    engine = new FileSpeechEngine(this, activity, locale, profile);
                    }
                else
                    {
                    // The voice engine is rebuilt when none exists or its activity is another (the
                    // old one is shut down); otherwise the instance is reused.
                    if ((voiceEngine == null) || (voiceEngine.activity != activity))
                        {
                        if (voiceEngine != null) voiceEngine.shutdown();
                        voiceEngine = new VoiceSpeechEngine(this, activity, locale, null);
                        }

                    engine = voiceEngine;
                    }

                stopVibrator = morseVibratorEngine != null;
                stopSound = morseSoundEngine != null;
                break;
            }

        if (stopVibrator)
            {
            morseVibratorEngine.stop();
            morseVibratorEngine = null;
            }

        if (stopSound)
            {
            morseSoundEngine.stop();
            morseSoundEngine = null;
            }

        // Only the two Morse cases set stopVoice; a file or voice request never stops the stored
        // voice engine.
        if (stopVoice)
            {
            voiceEngine.stop();
            voiceEngine = null;
            }

        return engine;
        }

    /**
     * Returns the current request, either reused or newly built, and takes audio focus for it in
     * both cases.
     */
    public SpeechRequest speak(Classifier classifier, String title, String text, Locale locale, SpeechEngine.EngineType engineType)
        {
        // Null keeps the previous request's value, or "" when there is no previous request.
        if (title == null) title = (request != null) ? request.getTitle() : "";

        if (text == null) text = (request != null) ? request.getText() : "";
        // locale must not be null when classifier is null, because its language picks the default
        // classifier.
        if (classifier == null) classifier = new LanguageClassifier(locale.getLanguage());

        boolean wasSpeaking = false;

        // Any difference in title, text, classifier, engine type, profile or manager title
        // replaces the request; otherwise the existing one is reused.
        if ((request == null) || (!request.matches(title, text, classifier, engineType, profile, this.text)))
            {
            // This is read before stop is called on the old request.
            wasSpeaking = (request != null) && (request.isSpeaking());
            if (request != null)
                {
                // The replaced request no longer reports to the player.
                request.setListener(null);
                request.stop();
                // Totals are added before the old request is discarded, so getSpokenMillis and
                // getWaitTime cover all requests.
                speakTime += request.getSpokenMillis();
                spokenChars += request.getSpokenChars();
                waitTime += request.getWaitTime();
                }

            // The old request's audio is read after it has been stopped, and only when keepAudio
            // is on and an earlier request exists.
            byte[][][] audioData = ((keepAudio)&&(request != null)) ? request.getAudioData() : null;

            request = createRequest(classifier, title, text, locale, engineType);

            // The second argument is true only when the old request was speaking and paused is
            // false; a first request, or any request while paused is set, gets false. A null
            // result skips applyResult.
            SpeechRequest.SpeechResult result = request.prepare(audioData, wasSpeaking && !paused);
            if (result != null) request.applyResult(result);
            }
        else
            {
            // When the request is reused, only a Morse engine that is the current one gets the
            // latest timing, and the sound engine also gets the tone frequency; voice and file
            // engines are left as they are.
            if ((morseVibratorEngine == engine) && (morseVibratorEngine != null))
                {
                morseVibratorEngine.setMorseTiming(dotMs, gapMs);
                }
            else if ((morseSoundEngine == engine) && (morseSoundEngine != null))
                {
                morseSoundEngine.setMorseTiming(dotMs, gapMs);
                morseSoundEngine.setFrequency(toneHz);
                }
            }

        // This runs for both new and reused requests, so a reused request still picks up the
        // locale passed in.
        request.setLocale(locale);
        request.setPersistent(false);
        SpeechPlayerReceiver.acquireAudioFocus(context, request);

        return request;
        }

    /**
     * Receives the list from RecognitionHandler, which is null when recognition did not return
     * RESULT_OK.
     */
    public void onResults(ArrayList<String> results)
        {
        }

    /**
     * A non-null profile makes the default branch of createEngine build a file engine. Because
     * profile is also part of matches, changing it makes the next speak call build a new request.
     */
    public void setProfile(FileSpeechConfig profile)
        {
        this.profile = profile;
        }

    public static int getSessionId()
        {
        return sessionId;
        }

    public static void setSessionId(int sessionId)
        {
        SpeechManager.sessionId = sessionId;
        }

    /**
     * When on, speak passes the replaced request's audio data to the prepare call of the new
     * request.
     */
    public void setKeepAudio(boolean keepAudio)
        {
        this.keepAudio = keepAudio;
        }

    /**
     * These three getters exclude the current request's figures until speak replaces it.
     */
    public long getSpokenMillis()
        {
        return speakTime;
        }

    public long getSpokenChars()
        {
        return spokenChars;
        }

    public long getWaitTime()
        {
        return waitTime;
        }
    }
