/*
 * Builds paragraph and fragment tables under a lock, then plays them with a worker thread that
 * takes the fragment at current, picks its locale, filters it, speaks it and advances current.
 * Playback commands, seeks and media-key callbacks change state, current and worker under that
 * same lock. A worker whose thread is no longer the worker field quits at its next check, which is
 * how pause, stop and moves cancel it. This class sends start, play, pause, progress and stop
 * events itself, so the engine's versions of those are ignored.
 */
package com.ralderel.cafedroid.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.PowerManager;

import com.ralderel.cafecore.config.Settings;
import com.ralderel.cafecore.progress.ProgressListener;
import com.ralderel.cafecore.text.StringFilter;
import com.ralderel.cafecore.text.classifier.Classifier;
import com.ralderel.cafedroid.control.VolumeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One text to be spoken by one engine. The text is cut into paragraphs (at blank lines) and those
 * into fragments (at sentence ends, and at line ends with split lines); a worker thread hands the
 * fragments to the engine one by one and reports each to the listener. The position is the
 * fragment being spoken, so pause and resume, seeks and restores all work on it.
 */
public class SpeechRequest implements SpeechListener, MediaKeyListener
{
    private static final String TAG = "i";
    /**
     * A blank line, possibly with spaces, ends a paragraph; the separator stays with the paragraph
     * before it, so the next one starts at its first non-space character.
     */
    private static final Pattern PARAGRAPH_END = Pattern.compile("\n\\s*\n\\s*");
    /**
     * A sentence ends with one or more of . ! ? or the ellipsis character, then optional closing
     * quotes or brackets, then whitespace, which stays with that sentence.
     */
    private static final Pattern SENTENCE_END = Pattern.compile("[.!?\u2026]+[\"'\u201d\u00bb)\\]]*\\s+");
    /**
     * The same, or any newline with the whitespace after it; this pattern is used when split lines
     * is on.
     */
    private static final Pattern LINE_SENTENCE_END = Pattern.compile("[.!?\u2026]+[\"'\u201d\u00bb)\\]]*\\s+|\n\\s*");
    /**
     * Any Unicode letter; a filtered fragment without one counts as code.
     */
    private static final Pattern LETTER = Pattern.compile("\\p{L}");

    private enum State
    {
        IDLE, PLAYING, PAUSED, STOPPED, FINISHED
    }

    /**
     * Guards state, current, worker and the layout arrays together; listener calls are made
     * outside it.
     */
    private final Object lock = new Object();
    private final SpeechEngine engine;
    private final Classifier classifier;
    private final String title;
    private final String text;
    private final Options options = new Options();
    private volatile Locale locale;
    private volatile SpeechListener listener = new NullSpeechListener();
    private volatile PowerManager.WakeLock wakeLock = null;
    private volatile ProgressListener progressListener = null;
    private volatile PunctuationFilter.Snapshot settings = null;
    private volatile StringFilter htmlFilter = null;
    /**
     * Word-to-locale map, locked on itself together with words.
     */
    private final Map<String, Locale> wordLocales = new HashMap<>();
    /**
     * Words are checked in this order against each fragment; an entry takes effect only once
     * wordLocales holds a locale for it.
     */
    private volatile String[] words = new String[0];
    private volatile boolean detectLanguage = false;
    private volatile boolean splitLines = false;
    private volatile boolean persistent = false;
    private volatile boolean silenced = false;
    private volatile boolean monoAudio = false;
    private volatile boolean tonesEnabled = false;
    private volatile String fileName = null;
    /**
     * What SpeechManager built this request with, compared by matches.
     */
    volatile Settings profile = null;
    volatile String managerTitle = null;

    // Layout of the text: paragraph start offsets (one more than paragraphs), the fragments, and
    // for each fragment its paragraph, its index in the paragraph and its start offset.
    private volatile int[] boundaries;
    private volatile String[][] paragraphs;
    private volatile String[] fragments;
    private volatile int[] fragmentParagraph;
    private volatile int[] fragmentSentence;
    private volatile int[] fragmentStart;

    private volatile State state = State.IDLE;
    /**
     * Index of the fragment being spoken or next to be spoken; fragments.length means past the
     * end.
     */
    private volatile int current = 0;
    /**
     * The one thread allowed to speak; setting this to null or to a new thread makes the old
     * worker stop at its next check.
     */
    private volatile Thread worker = null;
    /**
     * True only after a transient focus loss paused speaking, so a later focus gain resumes only
     * that kind of pause.
     */
    private volatile boolean pausedByFocus = false;
    private volatile long spokenChars = 0;
    private volatile long spokenMillis = 0;
    /**
     * Time workers spent waiting for the engine to initialize, summed over all starts.
     */
    private volatile long waitMillis = 0;

    public SpeechRequest(Context context, SpeechEngine engine, Classifier classifier, String title, String text, Locale locale)
    {
        this.engine = engine;
        this.classifier = classifier;
        // A null title or text becomes empty; an empty text still gets one paragraph holding one
        // empty fragment.
        this.title = (title != null) ? title : "";
        this.text = (text != null) ? text : "";
        this.locale = (locale != null) ? locale : Locale.getDefault();
        // The layout exists before the engine can call back, and from then on the arrays are never
        // null.
        refresh();
        engine.setListener(this);
    }

    /**
     * Cuts the text into paragraphs and fragments again, with the current split-lines setting.
     */
    public void refresh()
    {
        synchronized (lock)
        {
            // For "A.\n\nB. C." the starts are 0 and 4 and the bounds 0, 4, 9; paragraph 1 is
            // "A.\n\n" and paragraph 2 splits into "B. " and "C.".
            List<Integer> starts = new ArrayList<>();
            Matcher m = PARAGRAPH_END.matcher(text);
            starts.add(0);
            while (m.find())
            {
                // A separator that reaches the end of the text starts no empty paragraph; trailing
                // blank lines stay with the last one.
                if (m.end() < text.length()) starts.add(m.end());
            }
            int[] bounds = new int[starts.size() + 1];
            for (int i = 0; i < starts.size(); i++) bounds[i] = starts.get(i);
            // The closing bound makes bounds[p + 1] the end of paragraph p for every p, the last
            // one included.
            bounds[starts.size()] = text.length();

            Pattern end = splitLines ? LINE_SENTENCE_END : SENTENCE_END;
            String[][] paras = new String[starts.size()][];
            List<String> frags = new ArrayList<>();
            List<int[]> places = new ArrayList<>();
            for (int p = 0; p < paras.length; p++)
            {
                String paragraph = text.substring(bounds[p], bounds[p + 1]);
                List<String> pieces = new ArrayList<>();
                Matcher s = end.matcher(paragraph);
                int from = 0;
                while (s.find())
                {
                    // A sentence end at the very end of a paragraph is not cut, so every paragraph
                    // has at least one fragment and none ends with an empty one.
                    if (s.end() < paragraph.length())
                    {
                        pieces.add(paragraph.substring(from, s.end()));
                        from = s.end();
                    }
                }
                pieces.add(paragraph.substring(from));
                paras[p] = pieces.toArray(new String[0]);
                // The pieces cover the paragraph without gaps, so adding each length to the
                // paragraph start gives every fragment's offset in the whole text.
                int offset = bounds[p];
                for (int i = 0; i < paras[p].length; i++)
                {
                    frags.add(paras[p][i]);
                    places.add(new int[]{p, i, offset});
                    offset += paras[p][i].length();
                }
            }

            int count = frags.size();
            fragmentParagraph = new int[count];
            fragmentSentence = new int[count];
            fragmentStart = new int[count];
            for (int i = 0; i < count; i++)
            {
                fragmentParagraph[i] = places.get(i)[0];
                fragmentSentence[i] = places.get(i)[1];
                fragmentStart[i] = places.get(i)[2];
            }
            fragments = frags.toArray(new String[0]);
            paragraphs = paras;
            boundaries = bounds;
            // current is clamped to the new count but keeps its index, not its text offset, so
            // after a re-split it can point at a different sentence.
            current = Math.min(current, count);
        }
    }

    //<editor-fold desc="playback">
    public void start()
    {
        synchronized (lock)
        {
            // When already playing, nothing happens and the listener hears nothing.
            if (state == State.PLAYING) return;
            // A finished text, or a position past the end, restarts at fragment 0; otherwise
            // playback continues from current, for example after a seek.
            if (state == State.FINISHED || current >= fragments.length) current = 0;
            pausedByFocus = false;
            state = State.PLAYING;
            // Clearing worker detaches any old loop thread before a new one is created.
            worker = null;
            engine.start();
        }
        listener.onSpeechStart();
        listener.onSpeechPlay();
        // The state is checked again under the lock because a pause or stop may have run while the
        // listener was being called.
        startWorkerIfPlaying();
    }

    /**
     * Continues from the fragment where pause stopped; a request never started starts.
     */
    public void resume()
    {
        boolean fresh;
        synchronized (lock)
        {
            if (state == State.PLAYING) return;
            // IDLE, STOPPED and FINISHED all count as fresh and go through start, which resets the
            // position only for a finished text or one past its end.
            fresh = (state != State.PAUSED);
            if (!fresh)
            {
                pausedByFocus = false;
                state = State.PLAYING;
                worker = null;
                engine.start();
            }
        }
        if (fresh)
        {
            start();
            return;
        }
        listener.onSpeechPlay();
        startWorkerIfPlaying();
    }

    /**
     * The listener hears start and play before the first fragment.
     */
    private void startWorkerIfPlaying()
    {
        synchronized (lock)
        {
            if (state == State.PLAYING && worker == null) startWorker();
        }
    }

    public void pause()
    {
        synchronized (lock)
        {
            // Only a playing request pauses; in any other state the listener hears nothing.
            if (state != State.PLAYING) return;
            state = State.PAUSED;
            worker = null;
            engine.pause();
            // A persistent request keeps the wake lock through pauses; stop releases it in every
            // case.
            if (!persistent) releaseWakeLock();
        }
        listener.onSpeechPause();
    }

    /**
     * Ends the speaking, started or not; the listener hears onSpeechStop as for a finished text.
     */
    public void stop()
    {
        synchronized (lock)
        {
            // Stopping twice reports once; a stop from IDLE or PAUSED still reports onSpeechStop.
            if (state == State.STOPPED) return;
            state = State.STOPPED;
            worker = null;
            engine.stop();
            releaseWakeLock();
        }
        listener.onSpeechStop();
    }

    /**
     * Stops and goes back to the first fragment.
     */
    public void reset()
    {
        // stop runs first, outside this lock; moving from STOPPED to IDLE means a later stop or
        // reset reports onSpeechStop again, and start treats the request as not yet started.
        stop();
        synchronized (lock)
        {
            current = 0;
            state = State.IDLE;
        }
    }

    private void startWorker()
    {
        // Called with the lock held; the wake lock is taken only when one is set and not already
        // held.
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                speakLoop(Thread.currentThread());
            }
        }, "SpeechRequest");
        // The thread becomes the worker before it starts, so its first check of worker != self
        // passes.
        worker = thread;
        thread.start();
    }

    private void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    private void speakLoop(Thread self)
    {
        long waitStart = System.currentTimeMillis();
        // Polls every 20 ms until the engine is ready; a worker replaced while waiting returns,
        // and so does an interrupted one.
        while (!engine.isInitialized())
        {
            if (worker != self) return;
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException ex)
            {
                return;
            }
        }
        // A worker that gave up while waiting adds nothing to this total.
        waitMillis += System.currentTimeMillis() - waitStart;

        while (true)
        {
            final int index;
            final String fragment;
            synchronized (lock)
            {
                // Each pass first checks that it is still the worker of a playing request; if not,
                // it ends without reporting, since pause or stop has already reported.
                if (worker != self || state != State.PLAYING) return;
                if (current >= fragments.length)
                {
                    // Past the last fragment the request finishes, and the break leads to the
                    // engine stop and onSpeechStop outside the lock.
                    state = State.FINISHED;
                    worker = null;
                    releaseWakeLock();
                    break;
                }
                index = current;
                fragment = fragments[index];
            }

            Locale fragmentLocale = localeOf(fragment);
            // The listener gets a 1-based paragraph and a 0-based sentence; the second fragment of
            // the first paragraph reports 1 and 1.
            listener.onSpeechPlaying(fragmentParagraph[index] + 1, fragmentSentence[index], fragmentLocale,
                    fragmentLocale.toString(), fragment);
            ProgressListener mode = progressListener;
            if (mode != null)
            {
                // Fragments are counted from 1, so index 4 of 10 reports 5 of 10, together with
                // the offset fraction from getProgress.
                mode.update(true, fragments.length, index + 1, title, getProgress(), fragment);
            }

            // Silenced or fully filtered fragments skip the engine but still advance and count
            // their characters and time.
            String spoken = silenced ? "" : filter(fragment, fragmentLocale);
            long started = System.currentTimeMillis();
            if (spoken.length() > 0)
            {
                // Speed is applied again for each fragment, so a change during playback takes
                // effect from the next fragment at the latest.
                engine.setSpeed(options.speed);
                engine.getLanguageAvailability(fragmentLocale);
                engine.speak(spoken, false, false);
            }

            synchronized (lock)
            {
                // A pause or stop during speak makes the worker return without advancing, so after
                // resume the interrupted fragment is spoken again from its start.
                if (worker != self || state != State.PLAYING) return;
                spokenMillis += System.currentTimeMillis() - started;
                spokenChars += fragment.length();
                // Advances only while current still holds this fragment's index, so a position set
                // meanwhile is not overwritten.
                if (current == index) current = index + 1;
            }

            // A tone and a pause after each paragraph, unless turned off.
            PunctuationFilter.Snapshot snapshot = settings;
            // A paragraph ends at the last fragment or where the next fragment belongs to another
            // paragraph.
            boolean paragraphEnd = (index + 1 >= fragments.length) || (fragmentParagraph[index + 1] != fragmentParagraph[index]);
            if (paragraphEnd && tonesEnabled)
            {
                // A new ToneGenerator at volume 50 starts a 100 ms beep and the loop goes on
                // without waiting for it.
                new ToneGenerator(AudioManager.STREAM_MUSIC, 50).startTone(ToneGenerator.TONE_PROP_BEEP, 100);
            }
            // The paragraph silence lasts the settings' delay; it is skipped when the options skip
            // silences or no settings are set.
            if (paragraphEnd && !options.skipSilence && snapshot != null && snapshot.delay > 0)
            {
                engine.playSilence(snapshot.delay, false, false);
            }
        }
        // The engine ends its session (a file engine plays out what it wrote) before the stop.
        engine.stop();
        listener.onSpeechStop();
    }

    /**
     * The locale of a fragment: that of the first listed word it holds, else the classifier's
     * language when detection is on, else the request's locale.
     */
    private Locale localeOf(String fragment)
    {
        // Words match as case-insensitive substrings in list order, so "art" also matches "party";
        // the first listed word that has a locale wins.
        String lower = fragment.toLowerCase(Locale.ROOT);
        synchronized (wordLocales)
        {
            for (String word : words)
            {
                Locale wordLocale = wordLocales.get(word);
                if (wordLocale != null && lower.contains(word.toLowerCase(Locale.ROOT))) return wordLocale;
            }
        }
        if (detectLanguage && classifier != null)
        {
            String language = classifier.classify(fragment);
            // A detected language equal to the request's language, or a null one, returns the
            // request's own locale with its country kept.
            if (language != null && !language.equals(locale.getLanguage())) return new Locale(language);
        }
        return locale;
    }

    /**
     * The text the engine gets for a fragment: HTML entities resolved, punctuation of the settings
     * pattern replaced by its separator, code-like fragments (no letter) dropped.
     */
    private String filter(String fragment, Locale fragmentLocale)
    {
        String result = fragment;
        StringFilter html = htmlFilter;
        if (html != null) result = html.filter(result, fragmentLocale);
        PunctuationFilter.Snapshot snapshot = settings;
        if (options.skipPunctuation && snapshot != null && snapshot.pattern != null)
        {
            // pattern and separator go to replaceAll, so separator follows replacement syntax,
            // where $ and \ have meaning.
            result = result.replaceAll(snapshot.pattern, snapshot.separator);
        }
        if (snapshot != null && snapshot.collapseSpaces)
        {
            result = result.replaceAll("\\s+", " ");
        }
        // The letter check runs after the other filters; with skipCode on, "--- 42 ---" has no
        // letter and becomes empty.
        if (options.skipCode && !LETTER.matcher(result).find())
        {
            result = "";
        }
        // trim turns a whitespace-only result into an empty one, which speakLoop does not send to
        // the engine.
        return result.trim();
    }
    //</editor-fold>

    //<editor-fold desc="position">
    public SpeechResult getSource()
    {
        synchronized (lock)
        {
            return result(current, state == State.PLAYING, state == State.PAUSED);
        }
    }

    private SpeechResult result(int index, boolean playing, boolean paused)
    {
        int last = fragments.length - 1;
        // Past the last fragment, the paragraph count and one past the last sentence are reported:
        // with two paragraphs whose last has three fragments, that is paragraph 2, sentence 3.
        int paragraph = (index > last) ? paragraphs.length : fragmentParagraph[index] + 1;
        int sentence = (index > last) ? fragmentSentence[last] + 1 : fragmentSentence[index];
        // The result is marked pending while the engine has not initialized.
        return new SpeechResult(index, paragraph, sentence, playing, paused, !engine.isInitialized());
    }

    /**
     * Moves to a sentence (0-based) of a paragraph (1-based); when not exact, to the start of the
     * paragraph. A paragraph of 0 or less counts the sentence over the whole text. Speaking goes
     * on from there.
     */
    public SpeechResult seekTo(int paragraph, int sentence, boolean exact)
    {
        int index;
        synchronized (lock)
        {
            // The paragraph is clamped into range, so 99 in a three-paragraph text goes to the
            // third.
            int p = Math.max(0, Math.min(paragraph - 1, paragraphs.length - 1));
            // The sentence is clamped to the paragraph's fragments: sentence 9 of a two-fragment
            // paragraph lands on its second.
            int s = exact ? Math.max(0, Math.min(sentence, paragraphs[p].length - 1)) : 0;
            // Fragments are in paragraph order, so counting up to the paragraph's first fragment
            // and adding s gives the target index.
            index = 0;
            while (index < fragments.length && fragmentParagraph[index] < p) index++;
            index += s;
            // With paragraph 0 or less, the sentence is clamped as a fragment index over the whole
            // text, whatever exact says.
            if (paragraph <= 0) index = Math.max(0, Math.min(sentence, fragments.length - 1));
        }
        // moveTo runs outside this lock and clamps the index again there.
        return moveTo(index, false);
    }

    /**
     * Moves to a fraction (0 to 1) of the text; when not exact, to the start of that paragraph.
     */
    public SpeechResult seekToFraction(double fraction, boolean paused, boolean exact)
    {
        int index;
        synchronized (lock)
        {
            // A fraction of 0.5 in a 1000-character text gives offset 500, and the loop stops at
            // the last fragment starting at or before it.
            int offset = (int) (Math.max(0.0, Math.min(1.0, fraction)) * text.length());
            index = 0;
            while (index + 1 < fragments.length && fragmentStart[index + 1] <= offset) index++;
            // When not exact, the index steps back to sentence 0 of that fragment's paragraph.
            if (!exact)
            {
                while (index > 0 && fragmentSentence[index] > 0) index--;
            }
        }
        return moveTo(index, paused);
    }

    /**
     * Speaks on from the text that holds query after (or before) the current fragment.
     */
    public boolean find(String query, boolean forward, boolean matchCase, boolean wholeWord)
    {
        // The query is quoted, so regex characters in it are literal; case-insensitive search also
        // folds non-ASCII letters.
        Pattern pattern = Pattern.compile((wholeWord ? "\\b" : "") + Pattern.quote(query) + (wholeWord ? "\\b" : ""),
                matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        int found = -1;
        synchronized (lock)
        {
            int n = fragments.length;
            for (int step = 1; step <= n && found < 0; step++)
            {
                // Steps from the fragment after (or before) current and wraps around, so current
                // itself is checked last: with 5 fragments and current 3, a backward search checks
                // 2, 1, 0, 4, 3.
                int i = ((forward ? current + step : current - step) % n + n) % n;
                if (pattern.matcher(fragments[i]).find()) found = i;
            }
        }
        if (found < 0) return false;
        // A hit moves there and keeps playing if playing, the same way a seek does.
        moveTo(found, false);
        return true;
    }

    /**
     * Goes back to where a result was taken, playing or paused as it was.
     */
    public boolean restore(SpeechResult result)
    {
        // An index equal to the fragment count, the end of the text, is accepted.
        if (result == null || result.index > fragments.length) return false;
        moveTo(result.index, false);
        // A playing result starts playback and a paused one pauses at its index, even from idle;
        // any other result only moves the position.
        if (result.isPlaying()) start();
        else if (result.isPaused()) pauseAt(result.index);
        return true;
    }

    private void pauseAt(int index)
    {
        synchronized (lock)
        {
            current = index;
            // IDLE and FINISHED become PAUSED so that resume continues here; pause then returns
            // silently, since the state is not PLAYING.
            if (state == State.IDLE || state == State.FINISHED) state = State.PAUSED;
        }
        pause();
    }

    private SpeechResult moveTo(int index, boolean paused)
    {
        synchronized (lock)
        {
            // Clamped to [0, fragments.length], where the upper end means past the last fragment.
            current = Math.max(0, Math.min(index, fragments.length));
            // A finished request becomes IDLE, so a later start plays from the new position
            // instead of from 0.
            if (state == State.FINISHED) state = State.IDLE;
            // While playing, the old worker is detached, the engine is paused and started again,
            // and a new worker begins at the new index.
            if (state == State.PLAYING && !paused)
            {
                worker = null;
                engine.pause();
                engine.start();
                startWorker();
            }
        }
        // With paused set, pause runs after the move, outside the lock, and reports onSpeechPause
        // if the request was playing.
        if (paused) pause();
        return getSource();
    }

    /**
     * The result that makes a new request go on as the one it replaces: from the start, playing
     * when that one was speaking.
     */
    public SpeechResult prepare(byte[][][] audioData, boolean wasSpeaking)
    {
        // The result is always at fragment 0, marked pending while the engine is not yet up.
        return result(0, wasSpeaking, false);
    }

    public void applyResult(SpeechResult result)
    {
        restore(result);
    }

    /**
     * Voice engines keep no audio of what they spoke.
     */
    public byte[][][] getAudioData()
    {
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="MediaKeyListener">
    @Override
    public void onAudioFocusGain()
    {
        // Only a pause caused by a transient focus loss resumes; a user pause or a permanent loss
        // stays paused.
        if (pausedByFocus && state == State.PAUSED) resume();
    }

    @Override
    public void onAudioFocusLoss(boolean transientLoss, boolean canDuck)
    {
        // When ducking is allowed, speaking goes on unchanged.
        if (canDuck || state != State.PLAYING) return;
        pause();
        // The flag is set after pause, which does not touch it; a permanent loss clears it, so a
        // later focus gain does not resume.
        pausedByFocus = transientLoss;
        if (transientLoss) listener.onSpeechPauseOnCall();
        else listener.onSpeechPauseOnLossFocus();
    }

    @Override
    public void onAudioBecomingNoisy()
    {
        if (state != State.PLAYING) return;
        pause();
        listener.onSpeechPauseOnAudioBecomingNoisy();
    }

    /**
     * The headset was pulled out while speaking.
     */
    void onHeadsetUnplugged()
    {
        if (state != State.PLAYING) return;
        pause();
        listener.onSpeechPauseOnUnplug();
    }

    @Override
    public void onPlayPause()
    {
        // Any state other than playing resumes, and resume starts anew from IDLE, STOPPED or
        // FINISHED.
        if (state == State.PLAYING) pause();
        else resume();
    }

    @Override
    public void onPlay()
    {
        resume();
    }

    @Override
    public void onPause()
    {
        pause();
    }

    @Override
    public void onNext(boolean firstPress)
    {
        // The 0-based paragraph plus 2 is the next paragraph counted from 1; in the last paragraph
        // seekTo clamps it, so playback returns to that paragraph's start.
        if (firstPress) seekTo(fragmentParagraph[Math.min(current, fragments.length - 1)] + 2, 0, false);
    }

    @Override
    public void onPrevious(boolean firstPress)
    {
        // The 0-based paragraph read as a 1-based number is the previous paragraph; in the first
        // paragraph it is 0, which seekTo reads as fragment 0 of the whole text.
        if (firstPress) seekTo(fragmentParagraph[Math.min(current, fragments.length - 1)], 0, false);
    }

    @Override
    public void onStop()
    {
        stop();
    }

    @Override
    public void onVolumeUp()
    {
        getVolumeControl().adjustVolume(1);
    }

    @Override
    public void onVolumeDown()
    {
        getVolumeControl().adjustVolume(-1);
    }
    //</editor-fold>

    //<editor-fold desc="SpeechListener: what the engine reports">
    @Override
    public void onSpeechInitiated(boolean initiated)
    {
        // Engine readiness, install needs and language problems pass unchanged to the request's
        // listener.
        listener.onSpeechInitiated(initiated);
    }

    @Override
    public void onSpeechNeedInstall()
    {
        listener.onSpeechNeedInstall();
    }

    @Override
    public void onLanguageNotAvailable(String message, Locale locale)
    {
        listener.onLanguageNotAvailable(message, locale);
    }

    // The request reports start, play, progress, pauses and stop itself.
    @Override public void onSpeechPause() {}
    @Override public void onSpeechPauseOnUnplug() {}
    @Override public void onSpeechPauseOnAudioBecomingNoisy() {}
    @Override public void onSpeechPlaying(int current, int total, Locale locale, String CutText, String text) {}
    @Override public void onSpeechPauseOnCall() {}
    @Override public void onSpeechPauseOnLossFocus() {}
    @Override public void onSpeechStart() {}
    @Override public void onSpeechPlay() {}
    @Override public void onSpeechStop() {}
    //</editor-fold>

    //<editor-fold desc="settings">
    /**
     * A listener set after the engine is up hears onSpeechInitiated at once.
     */
    public void setListener(SpeechListener listener)
    {
        // A null listener becomes a NullSpeechListener, so listener calls never need a null check.
        this.listener = (listener != null) ? listener : new NullSpeechListener();
        if (listener != null && engine.isInitialized()) listener.onSpeechInitiated(true);
    }

    public void setWakeLock(PowerManager.WakeLock wakeLock)
    {
        // The wake lock is taken when a worker starts and released on stop, on finishing, and on a
        // pause unless the request is persistent.
        this.wakeLock = wakeLock;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    public void setLocale(Locale locale)
    {
        this.locale = (locale != null) ? locale : Locale.getDefault();
    }

    public void setProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    public void setSettings(PunctuationFilter.Snapshot settings)
    {
        // Read per fragment; null turns off punctuation replacement, space collapsing and
        // paragraph silences.
        this.settings = settings;
    }

    public void setHtmlFilter(StringFilter htmlFilter)
    {
        this.htmlFilter = htmlFilter;
    }

    /**
     * Words whose fragments are spoken in the locale given by setWordLocale; append keeps the
     * words set before.
     */
    public void setWords(boolean append, String[] words)
    {
        synchronized (wordLocales)
        {
            // Replacing the list also drops every word locale, so setWordLocale has to follow
            // setWords; appending keeps both.
            if (!append)
            {
                wordLocales.clear();
                // The caller's array is cloned, so its later changes do not affect matching.
                this.words = (words != null) ? words.clone() : new String[0];
            }
            else if (words != null)
            {
                String[] all = new String[this.words.length + words.length];
                System.arraycopy(this.words, 0, all, 0, this.words.length);
                System.arraycopy(words, 0, all, this.words.length, words.length);
                this.words = all;
            }
        }
    }

    public void setWordLocale(String word, Locale locale)
    {
        synchronized (wordLocales)
        {
            wordLocales.put(word, locale);
        }
    }

    /**
     * Turns language detection by the classifier on or off.
     */
    public void setDetectLanguage(boolean detectLanguage)
    {
        this.detectLanguage = detectLanguage;
    }

    public void setSplitLines(boolean splitLines)
    {
        // Only a real change cuts the text again; current keeps its index over the new fragments.
        if (this.splitLines != splitLines)
        {
            this.splitLines = splitLines;
            refresh();
        }
    }

    public void setMonoAudio(boolean monoAudio)
    {
        this.monoAudio = monoAudio;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * A silenced request goes through its text without speaking it.
     */
    public void setSilenced(boolean silenced)
    {
        this.silenced = silenced;
    }

    public void setTonesEnabled(boolean tonesEnabled)
    {
        this.tonesEnabled = tonesEnabled;
    }

    public void setSpeed(float speed)
    {
        // Stored for the worker, which applies it before each fragment, and passed to the engine
        // at once.
        options.speed = speed;
        engine.setSpeed(speed);
    }

    public Options getOptions()
    {
        return options;
    }
    //</editor-fold>

    //<editor-fold desc="state">
    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The text kept when a title is saved with it.
     */
    public String getUrl()
    {
        return text;
    }

    public String[] getContent()
    {
        // A new two-element array is built on each call.
        return new String[]{title, text};
    }

    public int getCharCount()
    {
        return text.length();
    }

    public int[] getBoundaries()
    {
        // Returns the internal array itself, with one more entry than there are paragraphs.
        return boundaries;
    }

    /**
     * The fragments of a paragraph, counted from 1.
     */
    public String[] getFragments(int paragraph)
    {
        // paragraph must run from 1 to the paragraph count; 0 throws
        // ArrayIndexOutOfBoundsException.
        return paragraphs[paragraph - 1];
    }

    /**
     * The character offset where the current fragment starts.
     */
    public int getPosition()
    {
        int index = current;
        // Past the last fragment the position is the text length, so getProgress reaches 1.0.
        return (index < fragmentStart.length) ? fragmentStart[index] : text.length();
    }

    public double getProgress()
    {
        // An empty text reports full progress; otherwise a fragment starting at 250 in 1000
        // characters gives 0.25.
        return (text.length() == 0) ? 1.0 : ((double) getPosition()) / text.length();
    }

    public long getSpokenChars()
    {
        return spokenChars;
    }

    public long getSpokenMillis()
    {
        return spokenMillis;
    }

    /**
     * Milliseconds spent waiting for the engine to come up.
     */
    public long getWaitTime()
    {
        return waitMillis;
    }

    public VolumeControl getVolumeControl()
    {
        return engine.getVolumeControl();
    }

    public SpeechEngine.EngineType getEngineType()
    {
        return engine.getEngineType();
    }

    public boolean isSpeaking()
    {
        return state == State.PLAYING;
    }

    public boolean isReady()
    {
        // Ready means the engine is up and not speaking, whether paused, idle, stopped or
        // finished.
        return engine.isInitialized() && state != State.PLAYING;
    }

    public boolean isBuffering()
    {
        return !engine.isInitialized();
    }

    public boolean isBusy()
    {
        // Busy while a worker thread is assigned; pause, stop and finishing clear it, and a move
        // while playing replaces it.
        return worker != null;
    }

    public boolean isFinished()
    {
        // A stopped request counts as finished here.
        return state == State.FINISHED || state == State.STOPPED;
    }

    public boolean matches(String title, String text, Classifier classifier, SpeechEngine.EngineType engineType,
                           Settings profile, String managerTitle)
    {
        // Classifier and profile are compared by identity; title, text and manager title by
        // equality, with a null manager title matching only null.
        return this.title.equals(title) && this.text.equals(text) && this.classifier == classifier
                && engine.getEngineType() == engineType && this.profile == profile
                && (this.managerTitle == null ? managerTitle == null : this.managerTitle.equals(managerTitle));
    }
    //</editor-fold>

    /**
     * What is skipped while speaking: paragraph silences, fragments without letters, punctuation.
     */
    public static class Options
    {
        /**
         * The fields are volatile because the worker reads them per fragment while setSkips or
         * setSpeed may change them from another thread.
         */
        volatile boolean skipSilence = false;
        volatile boolean skipCode = false;
        volatile boolean skipPunctuation = false;
        volatile float speed = 1.0f;

        public void setSkips(boolean skipSilence, boolean skipCode, boolean skipPunctuation)
        {
            this.skipSilence = skipSilence;
            this.skipCode = skipCode;
            this.skipPunctuation = skipPunctuation;
        }
    }

    /**
     * A place in the text with the playing state it had.
     */
    public static class SpeechResult
    {
        /**
         * The fragment index that restore uses; paragraph counts from 1 and sentence from 0.
         */
        final int index;
        public final int paragraph;
        public final int sentence;
        private final boolean playing;
        private final boolean paused;
        private final boolean pending;

        SpeechResult(int index, int paragraph, int sentence, boolean playing, boolean paused, boolean pending)
        {
            this.index = index;
            this.paragraph = paragraph;
            this.sentence = sentence;
            this.playing = playing;
            this.paused = paused;
            this.pending = pending;
        }

        public boolean isPlaying()
        {
            return playing;
        }

        public boolean isPaused()
        {
            return paused;
        }

        /**
         * Taken while the engine was still coming up.
         */
        public boolean isPending()
        {
            return pending;
        }

        /**
         * True when taken while playing or paused, the two states restore brings back.
         */
        public boolean isPlayable()
        {
            return playing || paused;
        }
    }
}
