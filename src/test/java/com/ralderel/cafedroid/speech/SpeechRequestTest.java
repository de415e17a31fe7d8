/*
 * Exercises SpeechManager and the SpeechRequests it creates, using Robolectric's text-to-speech,
 * audio track, vibrator and audio focus shadows. Each test creates a request through the manager
 * and attaches a Recorder. It brings the engine up by calling its init listener, starts the
 * request, then polls until a named event has been recorded. Engine callbacks arrive on the main
 * looper, so waitFor idles the looper only when the test wants them delivered. Private static
 * fields of SpeechPlayerReceiver and the lock of MorseSpeech are read by reflection to reach the
 * focus listener, the audio manager and the utterance lock.
 */
package com.ralderel.cafedroid.speech;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.ralderel.cafecore.media.FileSpeechConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class SpeechRequestTest
{
    /**
     * Writes down what the request reports.
     */
    static class Recorder implements SpeechListener
    {
        /**
         * Both lists are synchronized because the request can report while the test thread is
         * polling them.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<Locale> locales = Collections.synchronizedList(new ArrayList<Locale>());

        @Override public void onSpeechNeedInstall() { events.add("install"); }
        @Override public void onSpeechPause() { events.add("pause"); }
        @Override public void onSpeechPauseOnUnplug() { events.add("unplug"); }
        @Override public void onSpeechPauseOnAudioBecomingNoisy() { events.add("noisy"); }
        /**
         * Paragraph and sentence form one event such as 1/0; the expected lists show that
         * paragraphs count from 1 and sentences from 0.
         */
        @Override public void onSpeechPlaying(int paragraph, int sentence, Locale locale, String tag, String text) { events.add(paragraph + "/" + sentence); locales.add(locale); }
        @Override public void onLanguageNotAvailable(String message, Locale locale) { events.add("language"); }
        @Override public void onSpeechInitiated(boolean initiated) { events.add("init " + initiated); }
        @Override public void onSpeechPauseOnCall() { events.add("call"); }
        @Override public void onSpeechPauseOnLossFocus() { events.add("focus"); }
        @Override public void onSpeechStart() { events.add("start"); }
        @Override public void onSpeechPlay() { events.add("play"); }
        @Override public void onSpeechStop() { events.add("stop"); }
    }

    /**
     * JUnit makes a new test instance for every test, so each test starts with an empty recorder.
     */
    private final Recorder recorder = new Recorder();
    private Activity activity;
    private SpeechManager manager;

    @Before
    public void setUp()
    {
        // Only Locale.US is registered as available, which is why the German request below reports
        // a language event.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new SpeechManager(activity, Locale.US);
    }

    @After
    public void tearDown()
    {
        manager.shutdown();
    }

    private SpeechRequest speak(String text, SpeechEngine.EngineType type)
    {
        // Every request here passes null as the first argument and Title as the title; only the
        // text, locale and engine type vary.
        SpeechRequest request = manager.speak(null, "Title", text, Locale.US, type);
        request.setListener(recorder);
        return request;
    }

    /**
     * Plays the engine's part: it comes up.
     */
    private static ShadowTextToSpeech engineUp()
    {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS to the init listener is what the recorder later sees as init true.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Waits for a condition, running the main looper (where the engine reports) only when idle is
     * set.
     */
    private static void waitFor(Callable<Boolean> condition, boolean idle) throws Exception
    {
        // A ten-second deadline: assertTrue fails the test once it passes, instead of looping
        // forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tests that feed engine callbacks in by hand pass false, so no queued main-looper
            // work runs in between.
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private Callable<Boolean> spoken(final ShadowTextToSpeech tts, final int count)
    {
        return new Callable<Boolean>()
        {
            // Counts every utterance handed to the shadow engine, repeats included, so a sentence
            // spoken again adds to the count.
            @Override public Boolean call() { return tts.getSpokenTextList().size() >= count; }
        };
    }

    private Callable<Boolean> event(final String name)
    {
        return new Callable<Boolean>()
        {
            @Override public Boolean call() { return recorder.events.contains(name); }
        };
    }

    @Test
    public void requestSpeaksItsTextAndReportsProgress() throws Exception
    {
        // The blank line makes two paragraphs, which gives the events 1/0 and 1/1 for the first
        // and 2/0 for the second.
        SpeechRequest request = speak("One. Two.\n\nThree.", SpeechEngine.EngineType.VoiceSpeech);
        ShadowTextToSpeech tts = engineUp();
        request.start();
        waitFor(event("stop"), true);

        assertEquals(asList("One.", "Two.", "Three."), tts.getSpokenTextList());
        assertEquals(asList("init true", "start", "play", "1/0", "1/1", "2/0", "stop"), recorder.events);
        // After the last sentence the progress is exactly 1.0, and paragraph 1 holds two
        // fragments, one for each sentence.
        assertEquals(1.0, request.getProgress(), 0.0);
        assertEquals(2, request.getFragments(1).length);
        assertTrue(request.isFinished());
    }

    @Test
    public void punctuationAndCodeAreSkippedWhenAsked() throws Exception
    {
        PunctuationFilter filter = new PunctuationFilter();
        filter.setDashes(true);
        filter.setCollapseSpaces(true);
        SpeechRequest request = speak("One -- two. 123.\n\nThree.", SpeechEngine.EngineType.VoiceSpeech);
        request.setSettings(new PunctuationFilter.Snapshot(filter) {});
        // With the skips on, nothing is spoken for the numeric sentence, yet the events still
        // include 1/1, so that sentence keeps its place in the numbering. The dash setting turns
        // One -- two. into One two.
        request.getOptions().setSkips(true, true, true);
        ShadowTextToSpeech tts = engineUp();
        request.start();
        waitFor(event("stop"), true);

        assertEquals(asList("One two.", "Three."), tts.getSpokenTextList());
        // filter keeps only the sentence events, because the recorder also holds init, start, play
        // and stop entries.
        assertEquals(asList("1/0", "1/1", "2/0"), filter(recorder.events, "1/0", "1/1", "2/0"));
    }

    @Test
    public void fragmentsAreSpokenInTheirLanguage() throws Exception
    {
        SpeechRequest request = speak("The cat is on the table.\n\nEl perro de la casa es muy grande. Bonjour Paris.",
                SpeechEngine.EngineType.VoiceSpeech);
        // Detection switches the second paragraph's first sentence to Spanish, while the word list
        // and setWordLocale send the sentence containing bonjour to French.
        request.setDetectLanguage(true);
        request.setWords(false, new String[]{"bonjour"});
        request.setWordLocale("bonjour", Locale.FRENCH);
        ShadowTextToSpeech tts = engineUp();
        request.start();
        waitFor(event("stop"), true);

        assertEquals(asList(Locale.US, new Locale("es"), Locale.FRENCH), recorder.locales);
        // The engine stays on the last locale it was switched to.
        assertEquals(Locale.FRENCH, tts.getCurrentLanguage());
    }

    @Test
    public void engineAsksForMissingLanguageAndVoiceData() throws Exception
    {
        // Locale.GERMANY was never registered as available, so a language event is recorded, yet
        // the request still runs to stop.
        SpeechRequest request = manager.speak(null, "Titel", "Eins.", Locale.GERMANY, SpeechEngine.EngineType.VoiceSpeech);
        request.setListener(recorder);
        engineUp();
        request.start();
        waitFor(event("stop"), true);
        assertTrue(recorder.events.contains("language"));

        // The engine's voice data check fails: the install screen is asked for.
        manager.onActivityResult(1234, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertTrue(recorder.events.contains("install"));
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pauseAndResumeGoOnFromThePosition() throws Exception
    {
        SpeechRequest request = speak("One. Two. Three.", SpeechEngine.EngineType.VoiceSpeech);
        ShadowTextToSpeech tts = engineUp();
        request.start();
        // The main looper is not idled here, so the first utterance stays open until onDone is
        // called by hand below.
        waitFor(spoken(tts, 1), false);
        // Completing the first utterance by hand lets the request go on to the second sentence.
        tts.getUtteranceProgressListener().onDone(
                ShadowTextToSpeech.getLastParams().getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
        waitFor(spoken(tts, 2), false);

        request.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(request.isSpeaking());
        // Speaking stopped in Two., which starts at offset 5 because One. and its space take five
        // characters.
        assertEquals(5, request.getPosition());

        request.resume();
        waitFor(event("stop"), true);
        // Two. appears twice because resuming repeats the interrupted sentence from its start.
        assertEquals(asList("One.", "Two.", "Two.", "Three."), tts.getSpokenTextList());

        // A seek goes back to the paragraph's start; a result restores that place.
        SpeechRequest.SpeechResult result = request.seekToFraction(0.5, false, false);
        assertEquals(0, request.getPosition());
        assertEquals(1, result.paragraph);
        // seekTo(1, 2, true) points at sentence 2 of paragraph 1, which is Three. at offset 10,
        // past the five characters each of One. and Two.; restore reports true when it applies
        // that place.
        assertTrue(request.restore(request.seekTo(1, 2, true)));
        assertEquals(10, request.getPosition());
    }

    @Test
    public void morseSoundEnginePlaysThePatternOfItsText() throws Exception
    {
        final List<int[]> writes = Collections.synchronizedList(new ArrayList<int[]>());
        // Counts a write as tone if any byte is non-zero and as silence otherwise, and turns its
        // byte length into milliseconds.
        ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
            boolean tone = false;
            for (byte b : data) tone |= (b != 0);
            // 8000 samples of 2 bytes a second: 16 bytes a millisecond.
            if (data.length > 0) writes.add(new int[]{tone ? 1 : 0, data.length / 16});
        };
        ShadowAudioTrack.addAudioDataListener(audio);
        try
        {
            // The MorseSound engine needs no init call, so the request starts right away and the
            // looper is not idled while waiting.
            SpeechRequest request = speak("et", SpeechEngine.EngineType.MorseSound);
            request.start();
            waitFor(event("stop"), false);
        }
        finally
        {
            ShadowAudioTrack.removeAudioDataListener(audio);
        }

        // Dot of 20 ms, gaps of 20 ms units: e, letter gap, t, word gap.
        int[] pattern = MorseSpeech.createMorseCode(20, 20).pattern("et", true);
        assertEquals("[0, 20, 60, 60, 140, 0]", java.util.Arrays.toString(pattern));
        List<int[]> expected = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++)
        {
            // Even indexes are silence and odd ones tone, and zero entries are skipped, so the
            // expected writes are tone 20, silence 60, tone 60, silence 140.
            if (pattern[i] > 0) expected.add(new int[]{i % 2, pattern[i]});
        }
        assertEquals(expected.size(), writes.size());
        for (int i = 0; i < expected.size(); i++)
        {
            int[] want = expected.get(i);
            int[] got = writes.get(i);
            assertEquals(want[0], got[0]);
            // Drift compensation lengthens an element by at most a twentieth.
            assertTrue(got[1] >= want[1] && got[1] <= want[1] + want[1] / 20 + 1);
        }

        // The vibrator engine plays the same pattern on the vibrator.
        recorder.events.clear();
        SpeechRequest request = speak("et", SpeechEngine.EngineType.MorseVibrator);
        request.start();
        waitFor(event("stop"), false);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator receives the very array that pattern produced above.
        assertEquals("[0, 20, 60, 60, 140, 0]", java.util.Arrays.toString(shadowOf(vibrator).getPattern()));
    }

    @Test
    public void mediaKeysFocusAndNoisePause() throws Exception
    {
        SpeechRequest request = speak("One. Two. Three.", SpeechEngine.EngineType.VoiceSpeech);
        ShadowTextToSpeech tts = engineUp();
        request.start();
        waitFor(spoken(tts, 1), false);

        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // A new receiver handles each press, yet the second press resumes the same request, so the
        // receiver reaches the request through shared state.
        new SpeechPlayerReceiver().onReceive(activity, key);
        assertFalse(request.isSpeaking());
        assertTrue(recorder.events.contains("pause"));

        new SpeechPlayerReceiver().onReceive(activity, key);
        assertTrue(request.isSpeaking());

        // A call takes the focus for a while; the request goes on when it comes back.
        Field field = SpeechPlayerReceiver.class.getDeclaredField("focusListener");
        field.setAccessible(true);
        AudioManager.OnAudioFocusChangeListener focus = (AudioManager.OnAudioFocusChangeListener) field.get(null);
        // A transient loss pauses the request and records the call event; regaining focus resumes
        // it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(request.isSpeaking());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(request.isSpeaking());

        new SpeechPlayerReceiver().onReceive(activity, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The noisy pause is reported asynchronously, so the test waits for its event before
        // checking.
        waitFor(event("noisy"), false);
        assertFalse(request.isSpeaking());

        request.resume();
        // Plugging and then unplugging a headset pauses the resumed request and records the unplug
        // event.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(request.isSpeaking());
        assertEquals(asList("call", "noisy", "unplug"), filter(recorder.events, "call", "noisy", "unplug"));

        // A manager that speaks and is then shut down gives the focus back.
        SpeechManager other = new SpeechManager(activity, Locale.US);
        other.speak(null, "Title", "Four.", Locale.US, SpeechEngine.EngineType.VoiceSpeech);
        other.shutdown();
        Field audio = SpeechPlayerReceiver.class.getDeclaredField("audioManager");
        audio.setAccessible(true);
        // Shutting down abandons focus with the same static listener read above, which the shadow
        // records as the last abandoned one.
        assertSame(focus, shadowOf((AudioManager) audio.get(null)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void fileEngineWritesAFile() throws Exception
    {
        File dir = activity.getCacheDir();
        LinkedBlockingQueue<File> files = new LinkedBlockingQueue<>();
        // With this profile the engine writes the utterance into a file under dir instead of
        // speaking it.
        manager.setProfile(new FileSpeechConfig(dir, files));
        SpeechRequest request = speak("One.", SpeechEngine.EngineType.VoiceSpeech);
        final ShadowTextToSpeech tts = engineUp();
        request.start();
        waitFor(new Callable<Boolean>()
        {
            @Override public Boolean call() { return tts.getLastSynthesizeToFile() != null; }
        }, false);

        // The engine reports the file written; it then goes to the player's queue.
        File file = tts.getLastSynthesizeToFile();
        // The utterance id is the file name without .wav, so onDone is called with that id to
        // report the file as written.
        tts.getUtteranceProgressListener().onDone(file.getName().replace(".wav", ""));
        waitFor(event("stop"), false);
        assertEquals(dir, file.getParentFile());
        // The file is checked to hold the utterance text once surrounding whitespace is trimmed.
        assertEquals("One.", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
    }

    private static List<String> filter(List<String> events, String... names)
    {
        List<String> result = new ArrayList<>();
        // Looping over a copy keeps callbacks that add to the synchronized list from disturbing
        // the iteration.
        for (String event : new ArrayList<>(events))
        {
            if (asList(names).contains(event)) result.add(event);
        }
        return result;
    }

    @Test
    public void morseSoundPausesWhileAnUtteranceStarts() throws Exception
    {
        final MorseSoundSpeech morse = new MorseSoundSpeech(Locale.US, 20, 20, 600);
        Field field = MorseSpeech.class.getDeclaredField("lock");
        field.setAccessible(true);
        // lock is private in MorseSpeech and is read by reflection so that another thread can hold
        // it.
        final Object utteranceLock = field.get(morse);
        final Thread pause = new Thread(morse::pause);
        // An utterance has begun (it holds its lock) and is about to play when pause comes.
        Thread speak = new Thread(() -> {
            synchronized (utteranceLock)
            {
                pause.start();
                while (pause.getState() != Thread.State.BLOCKED) Thread.yield();
                morse.playUtterance("e", false, false, "1");
            }
        });
        speak.setDaemon(true);
        pause.setDaemon(true);
        speak.start();
        // If pause and playUtterance each wait for the other, both joins time out and the liveness
        // check fails; daemon threads keep such a hang from holding up the JVM.
        speak.join(5000);
        pause.join(5000);
        assertFalse(speak.isAlive() || pause.isAlive());
    }

    @Test
    public void morseEnginePausesAndResumes()
    {
        MorseSoundSpeech morse = new MorseSoundSpeech(Locale.US, 20, 20, 600);
        morse.pause();
        // While the engine is paused, playUtterance returns null; after resume it returns the
        // utterance id it was given.
        assertNull(morse.playUtterance("e", false, false, "1"));
        morse.resume();
        assertEquals("2", morse.playUtterance("e", false, false, "2"));
    }
}
