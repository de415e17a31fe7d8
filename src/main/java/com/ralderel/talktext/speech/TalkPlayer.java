/*
 * Runs text-to-speech playback for one player, from building a speaker for a text through the
 * follow-on choice when it ends. startPlayback reads the current settings snapshot, asks
 * SpeechManager for a new SpeechRequest and registers this object as its listener. playTrack and
 * resume start it on a background thread once any pending article fetch has finished. The
 * speaker's callbacks come back here and go on to every PlayerListener, and onSpeechStop uses
 * playState and loopMode to pick the next queue item, replay the same one or end the session. All
 * state changes go through dispatchState, which stores them and sends an immutable PlaybackState
 * snapshot. A separate queue runner fetches full articles for queued database items one at a time,
 * and running totals are persisted through statsStore.
 */
package com.ralderel.talktext.speech;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ralderel.audible.R;
import com.ralderel.cafecore.crypto.StringCipher;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.net.TextCodec;
import com.ralderel.cafecore.progress.ProgressListener;
import com.ralderel.cafecore.progress.ProgressTracker;
import com.ralderel.cafecore.text.MorseCode;
import com.ralderel.cafecore.text.filters.HtmlFilter;
import com.ralderel.cafecore.util2.Listener;
import com.ralderel.cafecore.util2.cache.Cache;
import com.ralderel.cafedroid.control.AppMetaData;
import com.ralderel.cafedroid.control.AppVersion;
import com.ralderel.cafedroid.control.BatteryMonitor;
import com.ralderel.cafedroid.control.BatteryState;
import com.ralderel.cafedroid.control.VolumeControl;
import com.ralderel.cafedroid.net.ConnectivityStateChecker;
import com.ralderel.cafedroid.pattern.AudioPatternPlayer;
import com.ralderel.cafedroid.pattern.PatternPlayer;
import com.ralderel.cafedroid.pattern.VibratorPatternPlayer;
import com.ralderel.cafedroid.speech.SpeechEngine;
import com.ralderel.cafedroid.speech.SpeechListener;
import com.ralderel.cafedroid.speech.SpeechManager;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.cafeweb.extractors.ParsedArticle;
import com.ralderel.gutenberg.BookCatalog;
import com.ralderel.talktext.App;
import com.ralderel.talktext.WaitDialogFactory;
import com.ralderel.talktext.WebCache;
import com.ralderel.talktext.database.QueueHelper;
import com.ralderel.talktext.database.ReadQueueItem;
import com.ralderel.talktext.logging.StatsStore;
import com.ralderel.talktext.ui.PlayerActivity;
import com.ralderel.talktext.ui.QueueActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements SpeechListener so the active speaker reports back here; most callbacks are passed
 * unchanged to every registered PlayerListener, and some first change the play state.
 */
public class TalkPlayer implements SpeechListener {

    private static final String TAG = "b";
    /**
     * Persistent store shared with the app: the constructor restores the loop mode and base totals
     * from it, and saveStats and the loop-mode setters write back to it.
     */
    private final StatsStore statsStore = App.settings;
    // Audio feedback patterns
    private static final MorseCode morseCode = new MorseCode(40, 30);
    /**
     * Uses in this class: t for the plain feedback click and after keepCurrent, i before an
     * automatic next or repeat, e for skip and stop feedback, m when auto-advance stops on
     * battery, and the prosign only on request.
     */
    private static final int[] tPattern = morseCode.pattern("t", true);
    private static final int[] iPattern = morseCode.pattern("i", true);
    private static final int[] ePattern = morseCode.pattern("e", true);
    private static final int[] mPattern = morseCode.pattern("m", true);
    private static final int[] prosignPattern = morseCode.prosign("hh", true);
    static final HtmlFilter htmlFilter = new HtmlFilter();
    private static final StringCipher cipher = StringCipher.getInstance("base64");
    /**
     * Static, so playTask and resumeTask of every TalkPlayer instance wait for one another, unlike
     * the per-instance lock below.
     */
    private static final Object stateLock = new Object();
    /**
     * Cached for the life of the process by decodeToken and shared by all instances; the check and
     * the store are not locked, so two first callers may both decode, each storing the same value.
     */
    private static volatile String parserToken;
    /**
     * Guards the swap of speaker, state dispatch, settings application and the stats totals, so
     * listeners never see a half-updated state.
     */
    private final Object lock = new Object();
    /**
     * values() builds a new array on each call, so toggleLoopMode indexes this cached copy by
     * ordinal instead.
     */
    private final LoopMode[] loopModes = LoopMode.values();
    // Settings and network
    final Context appContext;
    private final BookCatalog bookCatalog;
    private final SpeechSettings.SettingsProvider settingsProvider;
    private final ProxyConfig.Owner owner;
    private final PatternPlayer tonePlayer;
    private final QueueHelper database;
    private final SleepTimer sleepTimer;
    private final BatteryMonitor<TalkPlayer> batteryMonitor;
    /**
     * Totals loaded once at construction; saveStats always starts again from these two values,
     * never from the last stored total.
     */
    private final long baseTotalChars;
    private final long baseTotalMillis;
    /**
     * Cleared whenever startPlayback builds a speaker or releaseSpeech drops one, and consumed by
     * resumeOrPlay.
     */
    public volatile SpeechRequest.SpeechResult pendingSource = null;
    /**
     * Once set by installVoice or onSpeechNeedInstall, startPlayback reports INSTALL instead of
     * READY unless Morse output is chosen.
     */
    public volatile boolean installing = false;
    /**
     * Battery changes are ignored here, because onSpeechStop reads the battery state when deciding
     * to advance.
     */
    private final Listener<TalkPlayer, BatteryState> emptyListener = new Listener<TalkPlayer, BatteryState>() {
        @Override
        public void handle(TalkPlayer player, BatteryState state) {
            // No action; the battery state is polled when advancing
        }
    };
    // Playback state
    private volatile PlayState playState = PlayState.READY;
    private volatile LoopMode loopMode = LoopMode.LoopOff;
    /**
     * Reports whether the last queue loader was allowed to use the network; queueTask clears it
     * before queuing new ids.
     */
    private volatile boolean busy = false;
    /**
     * Copy-on-write lets callbacks iterate from any thread without the lock while attach clears
     * and refills the set.
     */
    private final Set<PlayerListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Set by attach; notifyReady and notifyStopped post to it, so it must be set before either
     * runs with listeners present.
     */
    volatile Handler handler = null;
    // Position / progress
    private volatile int position = 0;
    /**
     * Changed only through updateProgress; sendStatus reports fraction as the progress value.
     */
    private volatile double fraction = 0.0;
    // Playback source
    private volatile long sourceId;
    private volatile String sourceName;
    private volatile String sourceUrl;
    private volatile String sourceTitle;
    private volatile String sourceText;
    /**
     * Set only by handleActivityResult when the probe sent in attach comes back.
     */
    private volatile boolean activityResultReceived;
    // Stop timer
    private final Runnable stopTimerTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (lock) {
                    // speaker is read under lock so it cannot be swapped by startPlayback or
                    // releaseSpeech between the check and the pause.
                    if (speaker != null && speaker.isSpeaking()) {
                        speaker.pause();
                        Log.v(TAG, "[ 0m ]");
                    }
                }
            } catch (Exception exc) {
                // Failures are logged rather than thrown, so refreshState below still runs.
                Log.e(TAG, "stopTimerTask", exc);
            }
            // Runs outside the try, so listeners get the state even if pausing failed.
            refreshState();
        }
    };
    // Statistics (accumulated across plays)
    private final AtomicInteger totalStarts = new AtomicInteger();
    /**
     * Both counters grow in onSpeechStart, but only sessionCount and totalMillis are reset when a
     * session ends, so totalStarts keeps counting from construction.
     */
    private final AtomicInteger sessionCount = new AtomicInteger();
    private final AtomicLong totalChars = new AtomicLong();
    private final AtomicLong totalMillis = new AtomicLong();
    // Auto-advance and modes
    private volatile boolean autoAdvance = false;
    /**
     * A TextLoader started by fetchArticle; playTask and resumeTask wait for it, stop it and clear
     * it before starting speech.
     */
    private volatile TextLoader fetchTask = null;
    // Queue
    private final ProgressTracker queueProgress = new ProgressTracker();
    /**
     * Database ids waiting for their articles to be fetched; enqueue adds to either end and
     * queueRunner takes from the front.
     */
    private final LinkedBlockingDeque<Long> queue = new LinkedBlockingDeque<Long>();
    /**
     * Started by startQueue; it puts every unread database id at the back of the queue, which also
     * starts a runner thread.
     */
    private final Runnable queueTask = new Runnable() {
        @Override
        public void run() {
            busy = false;
            long[] unreadIds = database.unreadIds();
            if (unreadIds.length > 0) {
                enqueue(false, unreadIds);
            }
        }
    };
    /**
     * Lets only one queueRunner work through the queue at a time, though enqueue starts a new
     * thread on each call.
     */
    private final Object queueLock = new Object();
    private final Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            // Checked outside the lock so an extra runner with nothing to do returns at once
            // instead of waiting for the lock.
            if (queue.isEmpty()) {
                return;
            }

            synchronized (queueLock) {
                // Sent at the start so hasQueue in the snapshot reflects the queue being worked.
                refreshState();
                try {
                    String token;
                    // The token is decoded once per run, not per item, and is passed unchanged to
                    // every loader.
                    if (settingsCache.useParserToken) {
                        token = decodeToken(appContext);
                    } else {
                        token = null;
                    }
                    queueProgress.configure(true, true, true);
                    // The total starts as the queue size seen now and is corrected after each
                    // item, since ids can be added while this runs.
                    int totalSize = queue.size();
                    queueProgress.setText("0/" + totalSize);
                    queueProgress.start(totalSize);

                    int processed = 0;
                    try {
                        while (!queue.isEmpty()) {
                            // A null from poll means another thread emptied the queue after the
                            // isEmpty check.
                            final Long itemId = queue.poll();
                            if (itemId == null) {
                                break;
                            }
                            ReadQueueItem item = database.findItem(itemId.longValue());
                            // A missing database row ends the run; the ids still queued stay there
                            // for the next runner.
                            if (item == null) {
                                break;
                            }

                            final ReadQueueItem targetItem = item;
                            final String prefetchToken = token;
                            String[] contentParts = {item.head, item.body};

                            // Items are loaded as full articles (displayOnly false). waitReady() is
                            // called before the progress moves on.
                            TextLoader task = new TextLoader(contentParts, false,
                                    settingsCache.fetchMode, getWebCache(),
                                    new ConnectivityStateChecker(appContext), owner, settingsCache.parseDefault,
                                    prefetchToken, settingsCache.parseGeneric) {
                                // Copied into the loader so onResult updates the row this loader
                                // was built for.
                                final long itemId = targetItem.itemId;

                                @Override
                                protected void onResult(ParsedArticle parsed) {
                                    // The source kind label in parentheses is added only with
                                    // showSource on and a non-zero sourceKind. An excerpt is placed
                                    // before the content, separated by a blank line.
                                    if (parsed != null) {
                                        String resultTitle = parsed.title
                                                + ((settingsCache.showSource && sourceKind != 0) ? " (" + appContext.getString(sourceKind) + ")" : "");
                                        String resultBody = ((parsed.excerpt != null) ? (parsed.excerpt + "\n\n") : "")
                                                + parsed.content;
                                        database.updateItem(itemId, resultTitle, resultBody, parsed.url);
                                    }
                                }

                                // Records the loader's network decision in busy, which isBusy
                                // reports.
                                @Override
                                public boolean isNetworkAllowed() {
                                    boolean allowed = super.isNetworkAllowed();
                                    busy = allowed;
                                    return allowed;
                                }
                            };

                            task.start();
                            // Blocks until this item's loader has finished, so items are fetched
                            // one after another and the progress counts finished items.
                            task.waitReady();
                            queueProgress.setProgress(++processed);
                            // Example: 3 ids queued, the first done and 2 more added meanwhile
                            // leaves 4 in the queue, so the max becomes 5 and the text shows
                            // "1/5".
                            int totalProcessed = processed + queue.size();
                            queueProgress.setMax(totalProcessed);
                            queueProgress.setText(processed + "/" + totalProcessed);
                        }
                    } finally {
                        // Runs even when a loader throws, so observers always see the end of the
                        // run.
                        queueProgress.finish();
                    }
                } finally {
                    // Sends the state again after the run, so hasQueue shows the queue is now
                    // empty.
                    refreshState();
                }
            }
        }
    };
    /**
     * Replaced in startPlayback and set to null in releaseSpeech; the other methods check it or
     * need it set.
     */
    private volatile SpeechRequest speaker;
    /**
     * Last totals written by saveStats, read back under lock by the getters below.
     */
    private volatile long storedChars;
    private volatile long storedMillis;
    // Audio / playback controls
    private volatile WebCache webCache = null;
    /**
     * Kept here so a speaker built later by startPlayback gets the same progress listener and skip
     * options that setPlayFlags set earlier.
     */
    private volatile ProgressListener playMode;
    private volatile boolean skipSilence;
    private volatile boolean skipCode;
    private volatile SpeechManager speechManager;
    private volatile boolean skipPunctuation;
    /**
     * Run on its own thread by playTrack; waiting for fetchTask first means a fetched article,
     * whose result replaces speaker, is in place before start is called.
     */
    final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            synchronized (stateLock) {
                if (fetchTask != null) {
                    fetchTask.waitReady();
                    fetchTask.stop();
                    fetchTask = null;
                }
                if (speaker != null) {
                    speaker.start();
                }
            }
        }
    };
    /**
     * Same order as playTask, but continues the speaker from where it was paused instead of
     * starting it.
     */
    final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            synchronized (stateLock) {
                if (fetchTask != null) {
                    fetchTask.waitReady();
                    fetchTask.stop();
                    fetchTask = null;
                }
                if (speaker != null) {
                    speaker.resume();
                }
            }
        }
    };
    /**
     * Set by attach; installVoice starts its intent from it when present, and fetchArticle uses it
     * for the wait dialog.
     */
    volatile Activity activity;
    /**
     * Null until ensureSettings or reloadSettings; play, dispatchState with listeners present and
     * most feedback methods read it, so they need it set first.
     */
    volatile SpeechSettings.Snapshot settingsCache;

    public TalkPlayer(Context context, BookCatalog bookCatalog, SpeechSettings.SettingsProvider settingsProvider,
                      ProxyConfig.Owner owner, QueueHelper database) {
        // Only the application context is kept, so the player can outlive the activity that
        // created it.
        this.appContext = context.getApplicationContext();
        this.bookCatalog = bookCatalog;
        this.settingsProvider = settingsProvider;
        this.settingsCache = null;
        this.owner = owner;
        this.database = database;
        // The timer gets stopTimerTask to run when it fires; setSleepMode turns it on or off.
        sleepTimer = new SleepTimer(this, stopTimerTask);

        batteryMonitor = new BatteryMonitor<>(this, context, true);
        // Registered with a listener that does nothing; onSpeechStop polls getState instead.
        batteryMonitor.setListener(emptyListener);

        loopMode = statsStore.getLoopMode();
        baseTotalChars = statsStore.getBaseChars();
        baseTotalMillis = statsStore.getBaseMillis();
        // The stored totals start equal to the base, so the getters give the saved totals before
        // the first saveStats.
        storedChars = baseTotalChars;
        storedMillis = baseTotalMillis;
        tonePlayer = createTonePlayer(context);
    }

    /**
     * Prefers an audio tone player; if its constructor rejects the arguments with
     * IllegalArgumentException, feedback falls back to vibration patterns.
     */
    private static PatternPlayer createTonePlayer(Context context) {
        try {
            return new AudioPatternPlayer(440, true, 8000);
        } catch (IllegalArgumentException ex) {
            return new VibratorPatternPlayer(context);
        }
    }

    /**
     * Binds a UI to the player and replaces all earlier listeners with the given ones.
     */
    public void attach(Activity activity, Handler handler, PlayerListener... newListeners) {
        synchronized (lock) {
            this.activity = activity;
            this.handler = handler;
            this.listeners.clear();
            addListeners(newListeners);

            // Must come before refreshState, because dispatchState reads settingsCache once
            // listeners are present.
            ensureSettings();

            // Each listener gets a fixed probe request and result code with a null intent; the
            // activity has to pass them to handleActivityResult, or attach throws and the UI is
            // not bound.
            if (newListeners != null && newListeners.length > 0) {
                // The activity must route this probe back through handleActivityResult
                this.activityResultReceived = false;
                for (PlayerListener listener : listeners) {
                    listener.onActivityResult(-32768, 32767, null);
                }
                if (!activityResultReceived) {
                    throw new RuntimeException("Activity must call SpeechBox.onActivityResult");
                }
            }
            refreshState();
            // Tells the new listeners about the current speaker, if there is one.
            notifyReady();
        }
    }

    /**
     * Null entries are skipped; the set ignores a listener added twice.
     */
    public void addListeners(PlayerListener... newListeners) {
        synchronized (lock) {
            for (PlayerListener listener : newListeners) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Only the exact probe triple from attach is consumed here; every other result goes to
     * speechManager, or is dropped when there is none yet.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (-32768 == requestCode &&
                32767 == resultCode &&
                data == null) {
            activityResultReceived = true;
        } else if (speechManager != null) {
            speechManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the snapshot only once; later changes need reloadSettings.
     */
    private void ensureSettings() {
        if (settingsCache == null) {
            settingsCache = settingsProvider.currentSnapshot();
        }
    }

    /**
     * Prepares the speaker, using the configured fetch mode.
     */
    public void play(long itemId, String assetName, String url, String title, String text) {
        // Needs settingsCache to be set, since fetchMode is read before startPlayback calls
        // ensureSettings.
        startPlayback(itemId, assetName, url, title, text, settingsCache.fetchMode);
    }

    /**
     * Prepares the speaker; a non-zero prefetch also fetches the article.
     */
    public void startPlayback(long itemId, String assetName, String url, String title,
                              String text, int prefetch) {
        synchronized (lock) {
            // The source fields keep the title and text as passed in, before the url is appended
            // or a fallback is used below.
            this.sourceId = itemId;
            this.sourceName = assetName;
            this.sourceUrl = url;
            this.sourceTitle = title;   // may be null
            this.sourceText = text;     // may be null

            ensureSettings();

            // When appendToTitle or appendToText is set, the decoded and formatted url is added to
            // the end of the given title, the given text, or both; a null one is left to the
            // fallback below.
            if (url != null && url.length() > 0 &&
                    (settingsCache.appendToTitle || settingsCache.appendToText)) {
                // One formatted string is built and used for both the title and the text.
                String ciphered = TextCodec.format(TextCodec.decode(url, true));
                if (settingsCache.appendToTitle && title != null) {
                    title += " " + ciphered;
                }
                if (settingsCache.appendToText && text != null) {
                    text += "\n\n" + ciphered;
                }
            }

            // Reuse the current speaker's text when none is given
            if (title == null) {
                // A null title or text keeps the current speaker's text, or becomes empty when
                // there is no speaker.
                title = speaker != null ? speaker.getTitle() : "";
            }
            if (text == null) {
                text = speaker != null ? speaker.getText() : "";
            }

            // An empty voice name falls back to the default locale's ISO 639-2 code; if statsStore
            // finds no locale for the name, the default locale is used for the manager while speak
            // receives the null.
            String voiceName = settingsCache.voiceName;
            if (voiceName == null || voiceName.length() == 0) {
                voiceName = Locale.getDefault().getISO3Language();
            }
            Locale voiceLocale = statsStore.getLocale(voiceName);

            // The current manager is passed in, so getInstance can reuse or replace it.
            speechManager = SpeechManager.getInstance(speechManager, activity,
                    voiceLocale != null ? voiceLocale : Locale.getDefault());
            SpeechEngine.EngineType engineType = selectSpeechMode();
            speechManager.configure(settingsCache.mode, settingsCache.repeatCount, settingsCache.timeout);
            speechManager.setTitle(settingsCache.title);

            // Only Mp3 output gets a recording profile, named from the final title; every other
            // output type clears it.
            switch (settingsCache.outputType) {
                case Mp3:
                    speechManager.setProfile(App.createAudioTask(title));
                    break;
                default:
                    speechManager.setProfile(null);
                    break;
            }

            speechManager.setPaused(settingsCache.paused);

            try {
                // Saves the old speaker's counts before it is replaced, so they are not lost.
                saveStats();
                speaker = speechManager.speak(bookCatalog, title, text, voiceLocale, engineType);
                pendingSource = null;
            } catch (OutOfMemoryError err) {
                releaseSpeech();
                speaker = speechManager.speak(bookCatalog, title, text, voiceLocale, engineType);
                pendingSource = null;
            }

            // Runs before the listener and settings are set on the new speaker, and builds the
            // loader from this speaker's content.
            if (prefetch != 0) {
                fetchArticle(false);
            }

            speaker.setListener(this);

            bookCatalog.setLanguage(settingsCache.voiceName);
            bookCatalog.setSpeakLongText(settingsCache.speakLongText);

            // Applies the snapshot after the catalog language is set, then the stored play flags
            // below.
            applySettings();

            speaker.setProgressListener(playMode);
            speaker.getOptions().setSkips(skipSilence, skipCode, skipPunctuation);

            speaker.refresh();
            notifyReady();

            // Example: installing true with Morse off gives INSTALL; with Morse on, or installing
            // false, it gives READY.
            setState(installing && !settingsCache.morse ? PlayState.INSTALL : PlayState.READY);
        }
    }

    /**
     * words and locales are read by the same index, so locales must have at least as many
     * entries as words.
     */
    private void applySettings() {
        // Called under lock from startPlayback and reloadSettings, in both cases only while
        // speaker is set.
        synchronized (lock) {
            speaker.setSettings(settingsCache);
            speaker.setHtmlFilter(settingsCache.htmlFilter);

            String[] words = settingsCache.words;
            Locale[] locales = settingsCache.locales;
            // Replaces the word list first, then gives each word its locale.
            speaker.setWords(false, words);
            for (int i = 0; i < words.length; ++i) {
                speaker.setWordLocale(words[i], locales[i]);
            }

            speaker.setMonoAudio(settingsCache.monoAudio);
            speaker.setDetectLanguage(settingsCache.detectLanguage);
            speaker.setSplitLines(settingsCache.splitLines);

            speaker.setFileName(settingsCache.fileName);
        }
    }

    /**
     * Posts to the handler so listeners run on the handler's thread; the speaker passed is read
     * when the runnable runs, not when it is posted.
     */
    void notifyReady() {
        if (!listeners.isEmpty() && speaker != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerListener listener : listeners) {
                        listener.onSpeakerReady(speaker);
                    }
                }
            });
        }
    }

    /**
     * Same pattern as notifyReady, for the onPlayStop callback.
     */
    void notifyStopped() {
        if (!listeners.isEmpty() && speaker != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (PlayerListener listener : listeners) {
                        listener.onPlayStop();
                    }
                }
            });
        }
    }

    /**
     * Sleep mode: auto-stop playback after timeout.
     */
    public void setSleepMode(boolean enabled) {
        // Turns the sleep timer on or off; when it fires, stopTimerTask pauses speech.
        sleepTimer.adjustTimer(enabled);
    }

    /**
     * Set loop mode to specific value and persist.
     */
    public final void setLoopMode(LoopMode loopMode) {
        // The mode is dispatched to listeners first and then persisted.
        updateLoopMode(loopMode);
        statsStore.setLoopMode(loopMode);
    }

    /**
     * Cycle to next loop mode and persist.
     */
    public final void toggleLoopMode() {
        // Example: from Shuffle, ordinal 4, (4 + 1) % 5 gives 0, so the cycle wraps to LoopOff;
        // the save below reads the field that dispatchState has just set.
        updateLoopMode(loopModes[(loopMode.ordinal() + 1) % loopModes.length]);
        statsStore.setLoopMode(loopMode);
    }

    /**
     * Asks the text-to-speech engine to install its voice data; the state shows INSTALL meanwhile.
     */
    public void installVoice() {
        // The flag is set before the installer opens, so the next startPlayback reports INSTALL.
        installing = true;
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
            // context.
            startIntent(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void startIntent(Intent intent) {
        appContext.startActivity(intent);
    }

    /**
     * Open PlayerActivity with play details.
     */
    public void openPlayer(String itemId, String subject, String body) {
        // Differs from openReader only in the action; both carry the id, subject and text as
        // extras.
        Intent intent = new Intent("talktexts.action.PLAY").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(appContext, PlayerActivity.class);
        intent.setType("text/plain");
        intent.putExtra("ID", itemId);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startIntent(intent);
    }

    /**
     * Open PlayerActivity with the read action.
     */
    public void openReader(String itemId, String subject, String body) {
        Intent intent = new Intent("talktexts.action.READ").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(appContext, PlayerActivity.class);
        intent.setType("text/plain");
        intent.putExtra("ID", itemId);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startIntent(intent);
    }

    /**
     * Open QueueActivity to add the item at the front or the end.
     */
    public void openQueue(String itemId, String subject, String body, boolean afterFail) {
        // afterFail true asks QueueActivity to add the item at the front, false at the end.
        Intent intent = new Intent(
                afterFail ? "talktexts.action.ACTION_ADD_FIRST" : "talktexts.action.ACTION_ADD_LAST")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(appContext, QueueActivity.class);
        intent.setType("text/plain");
        intent.putExtra("ID", itemId);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startIntent(intent);
    }

    /**
     * Load a queued item by ID and open it in the player.
     */
    public void playById(final long id) {
        // The database lookup runs on a new thread; an id that is not found opens nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadQueueItem item = database.findItem(id);
                if (item != null) {
                    openPlayer(null, item.head, item.body);
                }
            }
        }).start();
    }

    /**
     * Play the first queued item.
     */
    public void playNext() {
        // Passes false to firstItem, unlike onSpeechStop in shuffle mode.
        ReadQueueItem item = fetchItem(false);
        if (item != null) {
            play(item.itemId, item.md5, item.url, item.head, item.body);
            playTrack();
            // The played item is marked according to the loop mode: queue advancing for LoopOff,
            // Advance and Shuffle, repeat-all only for LoopOn.
            database.applyActions(loopMode.advancesQueue, loopMode.repeatsAll, true, item.itemId);
        }
    }

    public ReadQueueItem fetchItem(boolean afterFail) {
        return database.firstItem(afterFail);
    }

    /**
     * Dispatch the current state to the listeners again.
     */
    public void refreshState() {
        // The four setters below each change one value and resend the other three as they are, all
        // through dispatchState.
        dispatchState(playState, loopMode, position, fraction);
    }

    public void setState(PlayState newState) {
        dispatchState(newState, loopMode, position, fraction);
    }

    public void updateLoopMode(LoopMode mode) {
        dispatchState(playState, mode, position, fraction);
    }

    public void updateProgress(int newPosition, double newFraction) {
        dispatchState(playState, loopMode, newPosition, newFraction);
    }

    /**
     * Stores the values even when no listener is attached; the snapshot is built only when there
     * are listeners, and then settingsCache must be set.
     */
    private void dispatchState(PlayState newState, LoopMode newLoopMode,
                               int newPosition, double newFraction) {
        synchronized (lock) {
            this.playState = newState;
            this.loopMode = newLoopMode;
            this.position = newPosition;
            this.fraction = newFraction;

            if (!listeners.isEmpty()) {
                // Mp3 output shows the audio-file icon, all other output types the play icon.
                int icon = (settingsCache.outputType == SourceType.Mp3 ?
                        R.drawable.ic_player_audio_file : R.drawable.ic_player_play);

                boolean isInstalling = newState == PlayState.INSTALL;
                boolean isReady = newState == PlayState.READY;
                // Both forward states count as playing, since speech continues into the next item.
                boolean isPlaying = newState == PlayState.PLAYING || newState == PlayState.FORWARD || newState == PlayState.FORWARD_QUEUE;
                boolean isPaused = newState == PlayState.PAUSED;
                // Example: PAUSED with Mp3 output gives isPaused and canSkip true but canForward
                // and canRepeat false; with any other output all four are true.
                boolean canForward = settingsCache.outputType != SourceType.Mp3 && (
                        newState == PlayState.PAUSED ||
                                newState == PlayState.PLAYING ||
                                newState == PlayState.FORWARD ||
                                newState == PlayState.FORWARD_QUEUE);
                boolean canSkip = newState == PlayState.PAUSED ||
                        newState == PlayState.PLAYING || newState == PlayState.FORWARD || newState == PlayState.FORWARD_QUEUE;
                boolean canRepeat = settingsCache.outputType != SourceType.Mp3 && (newState == PlayState.PLAYING ||
                        newState == PlayState.FORWARD ||
                        newState == PlayState.FORWARD_QUEUE);
                // isIdle and isReady are both true for READY and only for READY.
                boolean isIdle = newState == PlayState.READY;
                boolean hasQueue = !queue.isEmpty();

                // The constructor takes isInstalling through isPaused before canForward, which is
                // not the field order, so arguments must follow the parameter list.
                PlaybackState snapshot = new PlaybackState(
                        newState,
                        newLoopMode,
                        settingsCache.outputType,
                        newPosition,
                        newFraction,
                        icon,
                        isInstalling,
                        isReady,
                        isPlaying,
                        isPaused,
                        canForward,
                        canSkip,
                        canRepeat,
                        isIdle,
                        hasQueue);

                for (PlayerListener listener : listeners) {
                    listener.onStateChanged(snapshot);
                }
            }
        }
    }

    @Override
    public void onSpeechInitiated(boolean done) {
        for (PlayerListener listener : listeners) {
            listener.onSpeechInitiated(done);
        }
    }

    @Override
    public void onSpeechNeedInstall() {
        // The flag stays set, so startPlayback reports INSTALL again until Morse output is used.
        installing = true;
        setState(PlayState.INSTALL);
        for (PlayerListener listener : listeners) {
            listener.onSpeechNeedInstall();
        }
    }

    @Override
    public void onSpeechStart() {
        // Counts every start, including automatic follow-ons and repeats.
        totalStarts.incrementAndGet();
        sessionCount.incrementAndGet();
        for (PlayerListener listener : listeners) {
            listener.onSpeechStart();
        }
    }

    @Override
    public void onSpeechPlay() {
        setState(PlayState.PLAYING);
        for (PlayerListener listener : listeners) {
            listener.onSpeechPlay();
        }
    }

    @Override
    public void onSpeechPlaying(int paragraph, int sentence, Locale locale, String localeTag, String text) {
        for (PlayerListener listener : listeners) {
            listener.onSpeechPlaying(paragraph, sentence, locale, localeTag, text);
        }
    }

    @Override
    public void onSpeechStop() {
        // The finished speaker's counts are added and saved under lock, so a concurrent
        // startPlayback cannot swap speaker between reading and saving.
        synchronized (lock) {
            if (speaker != null) {
                totalChars.addAndGet(speaker.getSpokenChars());
                totalMillis.addAndGet(speaker.getSpokenMillis());
            }
            saveStats();
        }

        // Playing with LoopOff, or stopping in any state but PLAYING, FORWARD and FORWARD_QUEUE,
        // skips the follow-on and ends the session below; stop() sets READY first for that reason.
        if ((playState == PlayState.PLAYING && (
                loopMode == LoopMode.LoopOn ||
                        loopMode == LoopMode.LoopOne ||
                        loopMode == LoopMode.Advance ||
                        loopMode == LoopMode.Shuffle)) ||
                playState == PlayState.FORWARD ||
                playState == PlayState.FORWARD_QUEUE) {
            // auto advance if playing with loop/forward
            if (loopMode == LoopMode.LoopOn ||
                    loopMode == LoopMode.Advance ||
                    loopMode == LoopMode.Shuffle ||
                    playState == PlayState.FORWARD ||
                    playState == PlayState.FORWARD_QUEUE) {
                // if loop, fwd, fwd-q, or shuffle, get next item
                final boolean shuffle = (loopMode == LoopMode.Shuffle);
                // Example: FORWARD with LoopOne gives advance false and loop true, so the next
                // item is marked as looped but not advanced; FORWARD_QUEUE always gives advance
                // true.
                final boolean advance = (loopMode == LoopMode.Advance ||
                        loopMode == LoopMode.Shuffle ||
                        loopMode == LoopMode.LoopOff ||
                        playState == PlayState.FORWARD_QUEUE);
                final boolean loop = (loopMode == LoopMode.LoopOn || loopMode == LoopMode.LoopOne);
                final boolean forwardQueue = (playState == PlayState.FORWARD_QUEUE);
                // In Shuffle mode true is passed to firstItem, otherwise false.
                final ReadQueueItem item = fetchItem(shuffle);

                // With no next item the session counters reset and READY is sent before listeners
                // get onSpeechStop.
                autoAdvance = item != null;
                if (item == null) {
                    // nothing left to play: the session ends as at the end of a text with the loop off
                    sessionCount.set(0);
                    totalMillis.set(0);
                    setState(PlayState.READY);
                }
                for (PlayerListener listener : listeners) {
                    listener.onSpeechStop();
                }

                // The tone, database writes and new speaker are made on a worker thread, not on
                // the thread that delivered the callback.
                if (item != null) {
                    // play next item
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            tonePlayer.play(iPattern);

                            // Must run before play, which overwrites sourceId with the next item's
                            // id; this marks the item just left.
                            if (forwardQueue && sourceId > 0) {
                                database.applyActions(false, true, false, sourceId);
                            }

                            // play blocks until the new speaker is built, and only then is the new
                            // item marked.
                            play(item.itemId, item.md5, item.url, item.head, item.body);
                            database.applyActions(advance, loop, true, item.itemId);

                            // Example: level 15 with minBatteryLevel 20 and no charger clears
                            // autoAdvance, so the thread pauses instead of starting.
                            if (autoAdvance) {
                                // Stop on low battery unless charging
                                BatteryState status = batteryMonitor.getState();
                                // Auto-advance continues only while the battery level is at least
                                // settingsCache.minBatteryLevel or a charger is plugged in. For example,
                                // level 15 with minBatteryLevel 20 and no charger pauses here.
                                autoAdvance = status.getLevel() >= settingsCache.minBatteryLevel || status.getPlugged() != 0;
                            }

                            if (autoAdvance) {
                                playTrack();
                            } else {
                                // Pauses the new speaker before it has started, then plays the m
                                // tone and ends the session counters.
                                pause();

                                tonePlayer.play(mPattern);
                                sessionCount.set(0);
                                totalMillis.set(0);
                            }
                        }
                    }).start();
                }
            } else if (loopMode == LoopMode.LoopOne) {
                // if loop-one, play same item again
                autoAdvance = true;
                for (PlayerListener listener : listeners) {
                    listener.onSpeechStop();
                }

                // The same speaker is started again; its item is only marked as played, neither
                // advanced nor looped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tonePlayer.play(iPattern);

                        database.applyActions(false, false, true, sourceId);

                        // setAutoAdvance from another thread can clear the flag before this check,
                        // which pauses instead of restarting.
                        if (autoAdvance) {
                            playTrack();
                        } else {
                            pause();

                            tonePlayer.play(mPattern);
                            sessionCount.set(0);
                            totalMillis.set(0);
                        }
                    }
                }).start();
            }
        } else {
            // The session counters reset here, but totalStarts does not.
            autoAdvance = false;

            sessionCount.set(0);
            totalMillis.set(0);

            setState(PlayState.READY);
            for (PlayerListener listener : listeners) {
                listener.onSpeechStop();
            }
        }
    }

    @Override
    public void onSpeechPause() {
        // Stats are saved after the listeners run, so a pause keeps the totals stored.
        setState(PlayState.PAUSED);
        for (PlayerListener listener : listeners) {
            listener.onSpeechPause();
        }

        saveStats();
    }

    @Override
    public void onSpeechPauseOnCall() {
        for (PlayerListener listener : listeners) {
            listener.onSpeechPauseOnCall();
        }
    }

    @Override
    public void onSpeechPauseOnUnplug() {
        for (PlayerListener listener : listeners) {
            listener.onSpeechPauseOnUnplug();
        }
    }

    @Override
    public void onSpeechPauseOnLossFocus() {
        for (PlayerListener listener : listeners) {
            listener.onSpeechPauseOnLossFocus();
        }
    }

    @Override
    public void onSpeechPauseOnAudioBecomingNoisy() {
        for (PlayerListener listener : listeners) {
            listener.onSpeechPauseOnAudioBecomingNoisy();
        }
    }

    @Override
    public void onLanguageNotAvailable(String status, Locale locale) {
        for (PlayerListener listener : listeners) {
            listener.onLanguageNotAvailable(status, locale);
        }
    }

    /**
     * The first two arguments are passed straight to seekTo; previous and next pass paragraph and
     * sentence indexes in them.
     */
    public SpeechRequest.SpeechResult speakAt(int charPosition, int timeSeconds, boolean exactPosition) {
        return speaker.seekTo(charPosition, timeSeconds, exactPosition);
    }

    /**
     * Moves back one sentence, or to the start of the previous paragraph.
     */
    public void previous(boolean sentence) {
        SpeechRequest.SpeechResult at = getCurrentSource();
        if (at != null) {
            if (!sentence) {
                // Without sentence mode this always jumps to sentence 0 of the previous paragraph,
                // not exact.
                speakAt(at.paragraph - 1, 0, false);
            } else if (at.sentence > 0) {
                speakAt(at.paragraph, at.sentence - 1, true);
            } else {
                // Example: paragraph 3, sentence 0 seeks to paragraph 2 with the largest int as
                // the sentence; from paragraph 1 the max keeps it at paragraph 1.
                speakAt(Math.max(1, at.paragraph - 1), Integer.MAX_VALUE, true);
            }
        }
    }

    /**
     * Moves on one sentence, or to the start of the next paragraph.
     */
    public void next(boolean sentence) {
        SpeechRequest.SpeechResult at = getCurrentSource();
        if (at != null) {
            // Example: sentence 2 of a paragraph with 3 fragments fails 3 < 3, so it jumps to the
            // start of the next paragraph.
            if (sentence && at.sentence + 1 < speaker.getFragments(at.paragraph).length) {
                speakAt(at.paragraph, at.sentence + 1, true);
            } else {
                speakAt(at.paragraph + 1, 0, false);
            }
        }
    }

    /**
     * Passes the fraction, pause flag and exactness straight to the speaker; needs a speaker.
     */
    public SpeechRequest.SpeechResult speakAtProgress(double progressFraction, boolean paused, boolean exactPosition) {
        return speaker.seekToFraction(progressFraction, paused, exactPosition);
    }

    /**
     * Needs a speaker; returns the speaker's own result for the restore.
     */
    public boolean resumeFrom(SpeechRequest.SpeechResult source) {
        return speaker.restore(source);
    }

    public SpeechRequest.SpeechResult getCurrentSource() {
        return speaker != null ? speaker.getSource() : null;
    }

    /**
     * Shuts down the manager's engine but leaves speaker and the state as they are.
     */
    public void cancelEngine() {
        if (speechManager != null) {
            speechManager.shutdown();
        }
    }

    public boolean isSpeechReady() {
        return speaker != null && speaker.isReady();
    }

    public boolean isSpeechPlaying() {
        return speaker != null && speaker.isSpeaking();
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public void setAutoAdvance(boolean advance) {
        autoAdvance = advance;
    }

    /**
     * Morse output goes to the vibrator only for the exact value "vibrator"; any other value, null
     * included, gives sound.
     */
    private SpeechEngine.EngineType selectSpeechMode() {
        if (!settingsCache.morse) {
            // Speech signal
            return SpeechEngine.EngineType.VoiceSpeech;
        } else {
            // Morse signal
            if ("vibrator".equals(settingsCache.morseOutput)) {
                return SpeechEngine.EngineType.MorseVibrator;
            } else {
                return SpeechEngine.EngineType.MorseSound;
            }
        }
    }

    /**
     * FREE is sent even when there is no speaker; stats are saved after stop so the final counts
     * are kept.
     */
    public void releaseSpeech() {
        synchronized (lock) {
            setState(PlayState.FREE);
            if (speaker != null) {
                speaker.stop();
                saveStats();
                speaker = null;
                pendingSource = null;
            }
        }
    }

    /**
     * Needs a current speaker, since the loader is built from its content. The result restarts
     * playback with item id 0 and prefetch 0, so the fetched article does not trigger another
     * fetch. Those items are also skipped by keepCurrent.
     */
    public void fetchArticle(final boolean displayOnly) {
        // The cached token is used only when the setting asks for it; otherwise the loader gets
        // null.
        String token = settingsCache.useParserToken ? decodeToken(appContext) : null;
        // Assigned before start, so a playTask or resumeTask started meanwhile waits for this
        // loader.
        fetchTask = new TextLoader(speaker.getContent(),
                displayOnly, settingsCache.fetchMode, getWebCache(), new ConnectivityStateChecker(appContext),
                owner, settingsCache.parseDefault, token, settingsCache.parseGeneric) {
            private WaitDialogFactory progressView = null;
            private DialogInterface dialog = null;

            @Override
            protected void onKeyFound(String url, String[] projection) {
                // The wait dialog is shown only when the loader reports a url and a non-empty
                // projection.
                if (url != null && projection.length > 0) {
                    progressView = new WaitDialogFactory(activity, handler, this);
                    dialog = progressView.createWaitingDialog();
                }
            }

            @Override
            protected void onResult(final ParsedArticle parsed) {
                // The dialog is closed on the loader's thread, before the result is posted.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The new playback is built on the handler's thread; release runs in finally even
                // when parsed is null or startPlayback throws.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (parsed != null) {
                                // Unlike the queue runner, the title here is passed through the
                                // HTML filter first.
                                String resultTitle = htmlFilter.filter(parsed.title) +
                                        ((settingsCache.showSource && sourceKind != 0) ? " (" + appContext.getString(sourceKind) + ")" : "");
                                String resultBody = ((parsed.excerpt != null) ? (parsed.excerpt + "\n\n") : "") +
                                        parsed.content;

                                startPlayback(0L, null, parsed.url, resultTitle, resultBody, 0);
                            }
                        } finally {
                            release();
                        }
                    }
                });

                // Called after the result is posted, not after it has run.
                waitReady();
            }
        };

        fetchTask.start();
    }

    public void addQueueObserver(ProgressListener observer) {
        // Wraps the single observer in an array for the tracker's method.
        queueProgress.addListeners(new ProgressListener[]{observer});
    }

    public void setSpeed(float speed) {
        synchronized (lock) {
            if (speaker != null) {
                speaker.setSpeed(speed);
            }
        }
    }

    /**
     * Needs a speaker; unlike hasSpeaker and the is-methods it does not check for null.
     */
    public int getSpeechPosition() {
        return speaker.getPosition();
    }

    public double getProgressRatio() {
        return speaker.getProgress();
    }

    /**
     * Counts starts since the last session end, which resets it to zero.
     */
    public int getSessionCount() {
        return sessionCount.get();
    }

    /**
     * The texts the player has started speaking since it was created.
     */
    public int getSpokenCount() {
        return totalStarts.get();
    }

    public long getTotalMillis() {
        return totalMillis.get();
    }

    public PlayState getState() {
        return playState;
    }

    public LoopMode getLoopMode() {
        return loopMode;
    }

    // Audio feedback

    public void playFeedbackSound() {
        tonePlayer.play(tPattern);
    }

    public void playSkipFeedback() {
        // Plays the e tone only when skipBlank is on; playStopFeedback plays the same tone under
        // feedbackSound.
        if (settingsCache.skipBlank) {
            tonePlayer.play(ePattern);
        }
    }

    /**
     * Plays only when the feedback sound setting is on.
     */
    public void playStopFeedback() {
        if (settingsCache.feedbackSound) {
            tonePlayer.play(ePattern);
        }
    }

    public void playProsignFeedback() {
        tonePlayer.play(prosignPattern);
    }

    public boolean isBusy() {
        return busy;
    }

    // Statistics and storage

    private void saveStats() {
        // Example: base 1000, manager 200 and speaker position 50 store 1250 characters; the total
        // is rebuilt from the base each time, so repeated calls do not add twice.
        synchronized (lock) {
            long chars = baseTotalChars;
            long millis = baseTotalMillis;

            if (speechManager != null) {
                chars += speechManager.getSpokenChars();
                millis += speechManager.getSpokenMillis();
            }
            if (speaker != null) {
                // The character count is the speaker's current position, while the time is its
                // spoken milliseconds.
                chars += speaker.getPosition();
                millis += speaker.getSpokenMillis();
            }

            statsStore.setChars(chars);
            statsStore.setMillis(millis);
            statsStore.save();
            // Cached so the getters can answer without reading statsStore.
            storedChars = chars;
            storedMillis = millis;
        }
    }

    public long getStoredChars() {
        synchronized (lock) {
            return storedChars;
        }
    }

    public long getStoredMillis() {
        synchronized (lock) {
            return storedMillis;
        }
    }

    // Token management

    private String decodeToken(Context context) {
        // The value under the "mercury-parser-token" metadata key is base64-decoded and combined
        // by xor with the package name, then kept in parserToken for every later call.
        if (parserToken == null) {
            Bundle meta = AppMetaData.getMetaData(context);
            String packageName = AppVersion.getPackageName(context);
            String encoded = meta.getString("mercury-parser-token");
            String decoded = cipher.decode(encoded);
            String token = StringCipher.xor(decoded, packageName);
            parserToken = token;
        }
        return parserToken;
    }

    // Public accessor methods for Activity/Service

    public WebCache getWebCache() {
        // The first call fixes the rate from the current snapshot; later calls only update the
        // voice from the pitch.
        if (webCache == null) {
            webCache = new WebCache(appContext.getApplicationContext(),
                    Cache.Voice.of(settingsCache.pitch), settingsCache.rate);
        } else {
            webCache.setVoice(Cache.Voice.of(settingsCache.pitch));
        }
        return webCache;
    }

    public VolumeControl getVolumeControl() {
        return speaker != null ? speaker.getVolumeControl() : null;
    }

    public boolean isSpeakerBusy() {
        return speaker != null && speaker.isBusy();
    }

    /**
     * The flags are kept for later speakers and applied at once when one exists.
     */
    public void setPlayFlags(ProgressListener mode, boolean skipSilence, boolean skipCode, boolean skipPunctuation) {
        this.playMode = mode;
        this.skipSilence = skipSilence;
        this.skipCode = skipCode;
        this.skipPunctuation = skipPunctuation;

        if (speaker != null) {
            speaker.setProgressListener(mode);
            speaker.getOptions().setSkips(skipSilence, skipCode, skipPunctuation);
        }
    }

    public void setSilenced(boolean silenced) {
        if (speaker != null) {
            speaker.setSilenced(silenced);
        }
    }

    public void setTonesEnabled(boolean enabled) {
        if (speaker != null) {
            speaker.setTonesEnabled(enabled);
        }
    }

    public boolean hasSpeaker() {
        return speaker != null;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public boolean isBuffering() {
        return speaker != null && speaker.isBuffering();
    }

    public boolean isFinished() {
        return speaker != null ? speaker.isFinished() : false;
    }

    public void setDetectLanguage(boolean detectLanguage) {
        if (speaker != null) {
            speaker.setDetectLanguage(detectLanguage);
        }
    }

    public SpeechEngine.EngineType getSpeechMode() {
        return speaker != null ? speaker.getEngineType() : null;
    }

    public void refreshSpeaker() {
        if (speaker != null) {
            speaker.refresh();
        }
    }

    public boolean seekToText(String query, boolean forward, boolean matchCase, boolean wholeWord) {
        return speaker != null && speaker.find(query, forward, matchCase, wholeWord);
    }

    public void resetSpeech() {
        if (speaker != null) {
            speaker.reset();
        }
    }

    /**
     * Restores the pending source into the speaker and sets the matching state.
     */
    public void resumeOrPlay() {
        // Needs both pendingSource and speaker; any state other than playing or paused leaves
        // playState as it is, and the source is consumed after the restore.
        if (pendingSource.isPlaying()) {
            setState(PlayState.PLAYING);
        } else if (pendingSource.isPaused()) {
            setState(PlayState.PAUSED);
        }
        speaker.restore(pendingSource);
        pendingSource = null;
    }

    /**
     * PLAYING is sent before the thread starts, so listeners see it while playTask still waits for
     * a fetch.
     */
    public void playTrack() {
        setState(PlayState.PLAYING);
        new Thread(playTask).start();
    }

    /**
     * Like playTrack, but resumeTask continues the speaker from its position.
     */
    public void resume() {
        setState(PlayState.PLAYING);
        new Thread(resumeTask).start();
    }

    /**
     * PAUSED is set before the speaker pauses; the speaker's onSpeechPause callback sets it again
     * and saves stats.
     */
    public void pause() {
        setState(PlayState.PAUSED);
        if (speaker != null) {
            speaker.pause();
        }
    }

    public void stop() {
        // READY is set first, so the onSpeechStop that follows ends the session instead of
        // advancing.
        setState(PlayState.READY);
        if (speaker != null) {
            speaker.stop();
        }
    }

    /**
     * The state must be set before speaker.stop(), because onSpeechStop reads playState to decide
     * whether to advance. FORWARD always fetches the next item whatever the loop mode.
     */
    public void forward() {
        setState(PlayState.FORWARD);
        if (speaker != null) {
            speaker.stop();
        }
    }

    /**
     * Like forward(), the state is set before stopping. In onSpeechStop, FORWARD_QUEUE also marks
     * the item just left through applyActions.
     */
    public void forwardQueue() {
        setState(PlayState.FORWARD_QUEUE);
        if (speaker != null) {
            speaker.stop();
        }
    }

    public void keepCurrent() {
        // Items from fetchArticle have id 0 and are skipped; the database write and t tone run on
        // a new thread.
        if (sourceId > 0) {
            final long itemId = sourceId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    database.setKeep(true, itemId);
                    tonePlayer.play(tPattern);
                }
            }).start();
        }
    }

    public void reloadSettings() {
        synchronized (lock) {
            SpeechSettings.Snapshot newSnapshot = settingsProvider.currentSnapshot();
            // Compared by reference, so only a new snapshot object reapplies settings; the queue
            // limit below is pushed on every call.
            if (settingsCache != newSnapshot) {
                settingsCache = newSnapshot;

                if (speaker != null) {
                    applySettings();
                }
            }

            database.setLimit(newSnapshot.queueLimit);
        }
    }

    /**
     * Reads unread ids off the calling thread and queues them through enqueue.
     */
    public void startQueue() {
        new Thread(queueTask).start();
    }

    /**
     * With fetchFirst each id goes to the front in turn, so ids 1, 2, 3 end up as 3, 2, 1 ahead of
     * earlier entries.
     */
    public void enqueue(boolean fetchFirst, long... itemIds) {
        for (int i = 0; i < itemIds.length; i++) {
            if (fetchFirst) {
                queue.addFirst(itemIds[i]);
            } else {
                queue.addLast(itemIds[i]);
            }
        }
        // Each call starts a runner; queueLock makes them run one after another, and a later one
        // returns when it finds the queue empty.
        new Thread(queueRunner).start();
    }

    public void clearQueue() {
        // Empties the queue; a running runner stops at its next poll, after the item it is
        // loading.
        queue.clear();
    }

    // Remote control: what the paired browser is told after each command

    public void sendStatus() {
        // Sends the state, loop mode, title, url and progress over the app's remote link session.
        App.remoteLinkSession.send(status("status"));
    }

    /**
     * The status with the text being read.
     */
    public void sendFullStatus() {
        // Same as sendStatus plus the speaker's text, null when there is no speaker.
        Map<String, String> status = status("status");
        status.put("text", speaker != null ? speaker.getText() : null);
        App.remoteLinkSession.send(status);
    }

    public void sendError() {
        App.remoteLinkSession.send(status("error"));
    }

    /**
     * The command name picks the message kind, "status" or "error"; title and url are the raw
     * source values from startPlayback.
     */
    private Map<String, String> status(String command) {
        Map<String, String> status = new HashMap<String, String>();
        status.put("command", command);
        status.put("state", playState.name());
        status.put("loop", loopMode.name());
        status.put("title", sourceTitle);
        status.put("url", sourceUrl);
        status.put("progress", String.valueOf(fraction));
        return status;
    }

    /**
     * FREE is set only by releaseSpeech, when the speaker is dropped.
     */
    public enum PlayState {
        INSTALL("\u2699"),
        READY("\u2588"),
        PLAYING("\u25B6"),
        PAUSED("\u258C\u2590"),
        /**
         * FORWARD and FORWARD_QUEUE share one symbol; they differ only in how onSpeechStop marks
         * the item just left.
         */
        FORWARD("\u25B6\u25B6"),
        FORWARD_QUEUE("\u25B6\u25B6"),
        FREE("");
        public final String symbol;

        PlayState(String symbol) {
            this.symbol = symbol;
        }
    }

    /**
     * Order matters: toggleLoopMode cycles through these by ordinal and wraps after Shuffle.
     */
    public enum LoopMode {
        LoopOff(R.drawable.ic_player_loop_off, R.string.description_player_button_loop_off, true, false),
        LoopOn(R.drawable.ic_player_loop_on, R.string.description_player_button_loop_on, false, true),
        LoopOne(R.drawable.ic_player_loop_one, R.string.description_player_button_loop_one, false, false),
        Advance(R.drawable.ic_player_loop_fwd, R.string.description_player_button_loop_fwd, true, false),
        Shuffle(R.drawable.ic_player_loop_shuffle, R.string.description_player_button_loop_shuffle, true, false);
        public final int iconRes;
        public final int labelRes;
        /**
         * playNext passes these two flags to applyActions; onSpeechStop works out its own values
         * from the mode and state.
         */
        public final boolean advancesQueue;
        public final boolean repeatsAll;

        LoopMode(int iconRes, int labelRes, boolean advancesQueue, boolean repeatsAll) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.advancesQueue = advancesQueue;
            this.repeatsAll = repeatsAll;
        }
    }

    /**
     * Listener for refreshing features on the UI.
     */
    public interface PlayerListener extends SpeechListener {
        /**
         * Called by notifyStopped through the handler, separately from the onSpeechStop that
         * SpeechListener also declares.
         */
        void onPlayStop();

        void onSpeakerReady(SpeechRequest speaker);

        void onStateChanged(PlaybackState state);

        /**
         * Receives the probe from attach, which the activity must return through
         * handleActivityResult.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Only Mp3 is compared in this class; every other type gets the same icon and actions.
     */
    public enum SourceType {
        Speaker, Mp3, Ogg, Morse
    }

    /**
     * Snapshot emitted to UI listeners when playback state changes.
     */
    public static class PlaybackState {
        public final PlayState state;
        public final LoopMode loopMode;
        public final SourceType source;
        public final int position;
        public final double fraction;
        public final int icon;
        public final boolean canForward;
        public final boolean isInstalling;
        public final boolean isReady;
        public final boolean isPlaying;
        public final boolean isPaused;
        public final boolean canSkip;
        public final boolean canRepeat;
        public final boolean isIdle;
        public final boolean hasQueue;

        /**
         * Fields are only assigned here, so a snapshot never changes after dispatchState sends it.
         */
        public PlaybackState(PlayState state, LoopMode loopMode, SourceType source,
                             int position, double fraction, int icon, boolean isInstalling, boolean isReady,
                             boolean isPlaying, boolean isPaused, boolean canForward, boolean canSkip,
                             boolean canRepeat, boolean isIdle, boolean hasQueue) {
            this.state = state;
            this.loopMode = loopMode;
            this.source = source;
            this.position = position;
            this.fraction = fraction;
            this.icon = icon;
            this.canForward = canForward;
            this.isInstalling = isInstalling;
            this.isReady = isReady;
            this.isPlaying = isPlaying;
            this.isPaused = isPaused;
            this.canSkip = canSkip;
            this.canRepeat = canRepeat;
            this.isIdle = isIdle;
            this.hasQueue = hasQueue;
        }
    }
}
