/*
 * Holds the live speech and playback preferences on top of the inherited punctuation filter, each
 * in a volatile field that setters or direct writes can change from any thread. buildPattern
 * copies each field declared here into a new Snapshot, and readers work from that copy. Later
 * writes to the settings leave an existing snapshot alone, except for the snapshot fields that
 * stay writable and the arrays both objects share.
 */
package com.ralderel.talktext.speech;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.text.StringFilter;
import com.ralderel.cafecore.text.filters.ReaderFilter;
import com.ralderel.cafedroid.speech.PunctuationFilter;

import java.util.Locale;

public class SpeechSettings extends PunctuationFilter
{
    private static final Logger2 logger = Logger2.getLogger(SpeechSettings.class);

    /**
     * supplies a snapshot of the current settings
     */
    public interface SettingsProvider
    {
        /**
         * Implementations hand out a Snapshot rather than the live settings, so a caller reads
         * values that later setter calls do not change.
         */
        Snapshot currentSnapshot();
    }

    /**
     * Extends the punctuation filter's own snapshot: the constructor first passes the settings to
     * it and then copies the fields declared here.
     */
    public static class Snapshot extends PunctuationFilter.Snapshot
    {
        private final static Logger2 logger = Logger2.getLogger(Snapshot.class);

        /**
         * Protected, so outside this package and its subclasses a snapshot comes only from
         * buildPattern. Each volatile field is read once and no lock is taken, so setters running
         * on another thread meanwhile can leave the snapshot with a mix of older and newer values.
         */
        protected Snapshot(SpeechSettings settings)
        {
            super(settings);
            keepAlive = settings.keepAlive;
            showProgress = settings.showProgress;
            speakOnStart = settings.speakOnStart;
            autoPlay = settings.autoPlay;
            repeat = settings.repeat;
            outputType = settings.outputType;
            stereo = settings.stereo;
            morseOutput = settings.morseOutput;
            mode = settings.mode;
            repeatCount = settings.repeatCount;
            timeout = settings.timeout;
            paused = settings.paused;
            parseDefault = settings.parseDefault;
            skipBlank = settings.skipBlank;
            parseGeneric = settings.parseGeneric;
            showSource = settings.showSource;
            // The live field is named maxLength2 and its copy maxLength3; both hold the same
            // value.
            maxLength3 = settings.maxLength2;
            fileName = settings.fileName;
            voiceName = settings.voiceName;
            detectLanguage = settings.detectLanguage;
            speakLongText = settings.speakLongText;
            // Arrays are copied by reference, so the snapshot shares the same array objects:
            // writing into an element later shows through, while assigning a new array to the
            // settings does not.
            words = settings.words;
            locales = settings.locales;
            title = settings.title;
            monoAudio = settings.monoAudio;
            splitLines = settings.splitLines;
            ignoreUrls = settings.ignoreUrls;
            appendToText = settings.appendToText;
            rate = settings.rate;
            pitch = settings.pitch;
            filterConfig = settings.filterConfig;
            closeAfterAdd = settings.closeAfterAdd;
            addFirst = settings.addFirst;
            feedbackSound = settings.feedbackSound;
            autoDownload = settings.autoDownload;
            sleepStep = settings.sleepStep;
            minBatteryLevel = settings.minBatteryLevel;
            wakeLock = settings.wakeLock;
            fetchMode = settings.fetchMode;
            useParserToken = settings.useParserToken;
            appendToTitle = settings.appendToTitle;
            morse = settings.morse;
            htmlFilter = settings.htmlFilter;
            queueLimit = settings.queueLimit;
        }

        public final boolean keepAlive;
        public final boolean showProgress;
        public final boolean speakOnStart;
        public final boolean autoPlay;
        public final boolean repeat;

        public final TalkPlayer.SourceType outputType;
        public final boolean stereo;

        public final String morseOutput;

        public final int mode;
        public final int repeatCount;

        public final int timeout;
        public final boolean paused;

        public final boolean parseDefault;
        public final boolean skipBlank;
        public final boolean parseGeneric;
        public final boolean showSource;
        public final int maxLength3;
        public final String fileName;

        public final String voiceName;
        public final boolean detectLanguage;
        public final boolean speakLongText;

        public final String[] words;
        public final Locale[] locales;
        public final String title;

        public final boolean monoAudio;
        public final boolean splitLines;
        /**
         * Unlike the other copies, this field, appendToText and filterConfig stay writable after
         * the snapshot is built; being volatile, a write from one thread is seen by other threads
         * reading the same snapshot.
         */
        public volatile boolean ignoreUrls;
        public volatile boolean appendToText;
        public final int rate;
        public final int pitch;

        public volatile ReaderFilter.Config filterConfig;

        public final boolean closeAfterAdd;
        public final boolean addFirst;
        public final boolean feedbackSound;
        public final boolean autoDownload;
        public final int sleepStep;
        public final int minBatteryLevel;
        public final boolean wakeLock;

        public final int fetchMode;
        public final boolean useParserToken;
        public final boolean appendToTitle;
        public final boolean morse;
        public final StringFilter htmlFilter;
        public final int queueLimit;
    }

    /**
     * Defaults apply until something writes the field: speakOnStart and autoPlay start true,
     * outputType starts at Speaker, and every other field starts at Java's zero value (false, 0 or
     * null).
     */
    private volatile boolean keepAlive = false;
    private volatile boolean showProgress = false;
    private volatile boolean speakOnStart = true;
    private volatile boolean autoPlay = true;
    private volatile boolean repeat = false;

    public volatile TalkPlayer.SourceType outputType = TalkPlayer.SourceType.Speaker;
    public volatile boolean stereo;

    public volatile String morseOutput;

    public volatile int mode;
    public volatile int repeatCount;

    public volatile int timeout;
    public volatile boolean paused;

    public volatile boolean parseDefault;
    public volatile boolean skipBlank;
    public volatile boolean parseGeneric;
    public volatile boolean showSource;
    /**
     * Copied into Snapshot.maxLength3.
     */
    public volatile int maxLength2;
    public volatile String fileName;

    public volatile String voiceName;
    public volatile boolean detectLanguage;
    public volatile boolean speakLongText;

    public volatile String[] words;
    public volatile Locale[] locales;
    public volatile String title;

    public volatile boolean monoAudio;
    public volatile boolean splitLines;
    public volatile boolean ignoreUrls;
    public volatile boolean appendToText;
    public volatile int rate;
    public volatile int pitch;

    public volatile ReaderFilter.Config filterConfig;

    /** TextLoader's network mode (3 any network, 2 Wi-Fi only, else none); nonzero also fetches on play */
    public volatile int fetchMode;
    /** the article parser service is used with the token the app carries */
    public volatile boolean useParserToken;
    /** the decoded source is appended to the title */
    public volatile boolean appendToTitle;
    /** the Morse engines instead of text to speech */
    public volatile boolean morse;
    /** the filter a request applies to HTML in its text; null for none */
    public volatile StringFilter htmlFilter;
    /** read items the queue keeps */
    public volatile int queueLimit;

    /**
     * Private and written only through setters; within this class their values are read only by
     * the Snapshot constructor.
     */
    private volatile boolean closeAfterAdd;
    private volatile boolean addFirst;
    private volatile  boolean feedbackSound;
    private volatile boolean autoDownload;
    private volatile int sleepStep;
    private volatile int minBatteryLevel;

    private volatile boolean wakeLock;

    /**
     * A plain volatile write; a snapshot built before the call keeps the old value.
     */
    public void setKeepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
    }

    public void setShowProgress(boolean showProgress)
    {
        this.showProgress = showProgress;
    }

    public void setRepeat(boolean repeat)
    {
        this.repeat = repeat;
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public void setSpeakOnStart(boolean speakOnStart)
    {
        this.speakOnStart = speakOnStart;
    }

    public void setCloseAfterAdd(boolean closeAfterAdd)
    {
        this.closeAfterAdd = closeAfterAdd;
    }

    public void setAddFirst(boolean addFirst)
    {
        this.addFirst = addFirst;
    }

    public void setFeedbackSound(boolean feedbackSound)
    {
        this.feedbackSound = feedbackSound;
    }

    public void setAutoDownload(boolean autoDownload)
    {
        this.autoDownload = autoDownload;
    }

    public void setMinBatteryLevel(int minBatteryLevel)
    {
        this.minBatteryLevel = minBatteryLevel;
    }

    public void setSleepStep(int sleepStep)
    {
        this.sleepStep = sleepStep;
    }

    public void setWakeLock(boolean wakeLock)
    {
        this.wakeLock = wakeLock;
    }

    /**
     * Each call returns a new Snapshot, so two calls can differ if settings changed between them.
     */
    public Snapshot buildPattern()
    {
        return new Snapshot(this);
    }
}
