/*
 * Reads every setting from a SharedPreferences view that forwards to the default preferences of
 * the newest application context handed to a constructor. The last session's texts and the reading
 * totals live in volatile fields: reload loads them and only save writes them back, while the
 * other setters write straight through. The speech snapshot is built lazily from many keys plus
 * the active dictionary rules, and is cached until reload, onChanged or the language switch clears
 * it. Backups gzip the preferences and can append device lines; a restore persists the in-memory
 * values first and reloads afterwards.
 */
package com.ralderel.talktext.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.text.filters.ReaderFilter;
import com.ralderel.cafecore.net.condition.NetworkConditionBase;
import com.ralderel.cafedroid.ads.AdManager;
import com.ralderel.cafedroid.controls.PreferenceButtonBinder;
import com.ralderel.cafedroid.preference.PreferenceSummaryFormatter;
import com.ralderel.talktext.backup.BackupSettings;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.DictionaryDao;
import com.ralderel.talktext.database.DictionaryRule;
import com.ralderel.talktext.speech.SpeechSettings;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.talktext.tweet.TweetSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's settings over its default SharedPreferences (the preferences screen writes them). One
 * object serves the screens, the player (StatsStore and the speech snapshot), the tweets, the
 * proxy and the backup (SettingsStore). Values the player and the last session set are kept until
 * {@link #save()}.
 */
public class Settings extends PreferenceButtonBinder
        implements SettingsStore, StatsStore, SpeechSettings.SettingsProvider,
        TweetSettings.SettingsProvider, ProxyConfig.Owner
{
    /** The player screen's switches, read when it needs them. */
    public static class PlayerOptions
    {
        public final boolean keepPlaying;
        /** prefetch of an opened file: nonzero fetches the article its text links to */
        public final int loadMode;
        public final boolean autoPlayAllowed;
        public final boolean earlyExitAllowed;
        public final boolean autoExitAllowed;
        public final boolean cursorEnabled;
        /** a speech of the app's own (Morse) instead of the text-to-speech engine */
        public final boolean customSpeech;
        public final TalkPlayer.SourceType engine;

        /**
         * Each call to current() builds a new PlayerOptions, so a held instance does not follow
         * later setting changes.
         */
        PlayerOptions(boolean keepPlaying, int loadMode, boolean autoPlayAllowed, boolean earlyExitAllowed,
                      boolean autoExitAllowed, boolean cursorEnabled, boolean customSpeech, TalkPlayer.SourceType engine)
        {
            this.keepPlaying = keepPlaying;
            this.loadMode = loadMode;
            this.autoPlayAllowed = autoPlayAllowed;
            this.earlyExitAllowed = earlyExitAllowed;
            this.autoExitAllowed = autoExitAllowed;
            this.cursorEnabled = cursorEnabled;
            this.customSpeech = customSpeech;
            this.engine = engine;
        }
    }

    /** The other screens' switches. */
    public static class ScreenOptions
    {
        public final boolean changelogDisabled;
        public final boolean retainEngine;
        public final boolean keepSpeakingOnExit;

        ScreenOptions(boolean changelogDisabled, boolean retainEngine, boolean keepSpeakingOnExit)
        {
            this.changelogDisabled = changelogDisabled;
            this.retainEngine = retainEngine;
            this.keepSpeakingOnExit = keepSpeakingOnExit;
        }
    }

    /** The languages offered for detection, as in R.array.avaliable_languajes_iso3. */
    private static final String[] LANGUAGES = {"spa", "eng", "deu", "fra", "ita", "por"};
    /** Keys of the last session and the saved text: in a backup only when media is asked for. */
    private static final Set<String> MEDIA_KEYS = new HashSet<>(Arrays.asList(
            "last.primary", "last.secondary", "last.tertiary", "saved.title", "saved.text", "saved.url"));
    /** The device info a backup adds after the settings: not read back. */
    private static final Set<String> DEVICE_KEYS = new HashSet<>(Arrays.asList(
            "device.manufacturer", "device.model", "device.sdk"));

    /**
     * With the public constructor this is the forwarding CURRENT object, not one fixed preferences
     * instance.
     */
    public final SharedPreferences prefs;

    /**
     * Cached result of currentSnapshot; null means the next call must rebuild it. It is volatile
     * so a reset on one thread is seen by a builder on another.
     */
    private volatile SpeechSettings.Snapshot snapshot = null;

    /**
     * In-memory copies that the setters change without writing. Only save stores them, and reload
     * replaces them with the stored values, dropping unsaved changes.
     */
    private volatile String lastTitle, lastText, lastUrl;
    /**
     * Reading totals handed to the player as its base chars and millis; like the last-session
     * fields, they reach the preferences only through save.
     */
    private volatile long chars, millis;

    /** holds the pronunciation dictionary, whose active rules lead the speech filters */
    private volatile AppDbHelper database;

    /** the application whose default preferences every Settings object reads: the newest one */
    private static volatile Context application;

    /**
     * The default preferences of the application running now, looked up on each call: an object
     * made under an earlier application of the same process (a host that starts the application
     * again, as a test run does) reads and writes the current ones, not stale ones.
     */
    private static final SharedPreferences CURRENT = new SharedPreferences()
    {
        // Looks the preferences up on each call from the static application field, which the
        // constructor sets before any read. Every method below therefore forwards to whichever
        // application was registered last.
        private SharedPreferences current() { return PreferenceManager.getDefaultSharedPreferences(application); }

        @Override public Map<String, ?> getAll() { return current().getAll(); }

        @Override public String getString(String key, String defValue) { return current().getString(key, defValue); }

        @Override public Set<String> getStringSet(String key, Set<String> defValues) { return current().getStringSet(key, defValues); }

        @Override public int getInt(String key, int defValue) { return current().getInt(key, defValue); }

        @Override public long getLong(String key, long defValue) { return current().getLong(key, defValue); }

        @Override public float getFloat(String key, float defValue) { return current().getFloat(key, defValue); }

        @Override public boolean getBoolean(String key, boolean defValue) { return current().getBoolean(key, defValue); }

        @Override public boolean contains(String key) { return current().contains(key); }

        @Override public Editor edit() { return current().edit(); }

        @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
        {
            current().registerOnSharedPreferenceChangeListener(listener);
        }

        @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
        {
            current().unregisterOnSharedPreferenceChangeListener(listener);
        }
    };

    public Settings(Context context)
    {
        // current(context) runs as the argument, before the private constructor, so the
        // application is set before the superclass and reload first read the preferences.
        this(current(context));
        // Assigned after reload has run. reload only clears the snapshot, so the database is first
        // used when currentSnapshot is called.
        database = AppDbHelper.getInstance(context);
    }

    private static SharedPreferences current(Context context)
    {
        application = context.getApplicationContext();
        // Returns the one shared forwarding object, so every Settings instance reads through the
        // same view.
        return CURRENT;
    }

    private Settings(SharedPreferences prefs)
    {
        super(prefs, 0);
        this.prefs = prefs;
        reload();
    }

    /**
     * Reads the values again, so that changes made elsewhere (the preferences screen, a restored
     * backup, the dictionary) reach the next snapshot.
     */
    public void reload()
    {
        lastTitle = getString("last.primary", null);
        lastText = getString("last.secondary", null);
        lastUrl = getString("last.tertiary", null);
        chars = getLong("stats.chars", 0L);
        millis = getLong("stats.millis", 0L);
        snapshot = null;
    }

    /** Called by the preferences screen after a value changed. */
    public void onChanged(String key)
    {
        snapshot = null;
        // Any change drops the whole cached snapshot rather than one field of it.
        refresh(false);
    }

    @Override
    public void save()
    {
        // apply writes in the background, but the new values are visible at once to the next
        // getString or getLong.
        prefs.edit()
                .putString("last.primary", lastTitle)
                .putString("last.secondary", lastText)
                .putString("last.tertiary", lastUrl)
                .putLong("stats.chars", chars)
                .putLong("stats.millis", millis)
                .apply();
    }

    // --- the screens

    public Locale getLocale()
    {
        // An empty or unset ui.language, or a code with no installed locale, makes
        // getLocale(String) return null, and the device's default locale is used instead.
        Locale locale = getLocale(getString("ui.language", ""));
        return locale != null ? locale : Locale.getDefault();
    }

    public AdManager.UserGender getUserGender()
    {
        // Always Unknown; no preference is read.
        return AdManager.UserGender.Unknown;
    }

    public AdManager.ErrorPolicy getErrorPolicy()
    {
        return getBoolean("advanced.ads.ask", true) ? AdManager.ErrorPolicy.AskAndThrow : AdManager.ErrorPolicy.JustThrow;
    }

    public ScreenOptions getOptions()
    {
        // retainEngine is read from keep.service and keepSpeakingOnExit from keep.playing, the
        // same keys as isKeepServiceLoaded and the player's keepPlaying.
        return new ScreenOptions(getBoolean("ui.changelog.disabled", false),
                getBoolean("keep.service", true), getBoolean("keep.playing", true));
    }

    public PlayerOptions current()
    {
        boolean morse = isMorseEnabled();
        // view.getweb becomes loadMode 1 when on and 0 when off.
        return new PlayerOptions(getBoolean("keep.playing", true),
                getBoolean("view.getweb", false) ? 1 : 0,
                getBoolean("auto.play", true),
                getBoolean("auto.exit.early", false),
                getBoolean("auto.exit", false),
                getBoolean("ui.cursor", true),
                morse,
                outputType());
    }

    /** Crash and analytics reports: enabled unless switched off. */
    public LogConfig config()
    {
        // advanced.logging raises the level from INFO to ALL.
        return new LogConfig(getBoolean("advanced.logging", false) ? Level.ALL : Level.INFO,
                !getBoolean("advanced.disable.analitics", false));
    }

    public boolean showProgressText() { return getBoolean("ui.progress.text", true); }

    public boolean isAutoScreenLock() { return getBoolean("auto.screen.lock", false); }

    /**
     * Writes straight to the preferences, unlike the last-session setters, which wait for save.
     */
    public void setScreenLockEnabled(boolean enabled) { prefs.edit().putBoolean("auto.screen.lock", enabled).apply(); }

    public boolean isAutoReadClipboard() { return getBoolean("auto.read.clipboard", false); }

    public boolean isClearClipboardAfterRead() { return getBoolean("clear.clipboard", false); }

    public boolean isKeepServiceLoaded() { return getBoolean("keep.service", true); }

    public int getReaderLayout() { return getInt("ui.reader.layout", 2); }

    public boolean isSkipEngineDialog() { return getBoolean("skip.engine.dialog", false); }

    public boolean isShowProgressInTitle() { return getBoolean("ui.progress.title", true); }

    public boolean isShowPercentInTitle() { return getBoolean("ui.percent.title", false); }

    public boolean isSaveTitleOnChange() { return getBoolean("ui.save.title", true); }

    public boolean isParagraphBreaks() { return getBoolean("paragraph.breaks", true); }

    public boolean isDetectCharset() { return getBoolean("detect.charset", true); }

    public boolean isUseNewlines() { return getBoolean("use.newlines", false); }

    public boolean isMorseEnabled() { return getBoolean("morse.enabled", false); }

    public boolean isLanguageCheckEnabled() { return getBoolean("lang.detect", false); }

    public void setLanguageCheckEnabled(boolean enabled)
    {
        prefs.edit().putBoolean("lang.detect", enabled).apply();
        // The language switch feeds the snapshot's detectLanguage, so the cached snapshot is
        // dropped here.
        snapshot = null;
    }

    /** ISO 639-2 codes of the languages switched on for detection. */
    public String[] getEnabledLanguages()
    {
        List<String> enabled = new ArrayList<>();
        for (String language : LANGUAGES)
        {
            // spa and eng default to on. With no lang.* keys stored the result is {"spa", "eng"};
            // storing lang.fra as true gives {"spa", "eng", "fra"}, always in LANGUAGES order.
            if (getBoolean("lang." + language, "spa".equals(language) || "eng".equals(language)))
            {
                enabled.add(language);
            }
        }
        return enabled.toArray(new String[0]);
    }

    public void saveInvitation(String id, org.joda.time.DateTime when)
    {
        // Stores the instant as epoch milliseconds under "invitation." plus the id, one key per
        // invitation.
        prefs.edit().putLong("invitation." + id, when.getMillis()).apply();
    }

    // --- the last session and the saved text

    public String getLastTitle() { return lastTitle; }

    public String getLastText() { return lastText; }

    public String getLastUrl() { return lastUrl; }

    public void setLastTitle(String value) { lastTitle = value; }

    public void setLastText(String value) { lastText = value; }

    public void setLastUrl(String value) { lastUrl = value; }

    public String getSavedTitle() { return getString("saved.title", null); }

    public String getSavedText() { return getString("saved.text", null); }

    public String getSavedUrl() { return getString("saved.url", null); }

    /**
     * The saved text, unlike the last session, is written at once.
     */
    public void setSavedTitle(String title) { prefs.edit().putString("saved.title", title).apply(); }

    public void setSavedText(String text) { prefs.edit().putString("saved.text", text).apply(); }

    // --- the player

    @Override
    public TalkPlayer.LoopMode getLoopMode()
    {
        // Matches the stored name by hand instead of valueOf, so a name that matches no constant
        // falls back to LoopOff rather than throwing.
        String name = getString("player.loop", TalkPlayer.LoopMode.LoopOff.name());
        for (TalkPlayer.LoopMode mode : TalkPlayer.LoopMode.values())
        {
            if (mode.name().equals(name))
            {
                return mode;
            }
        }
        return TalkPlayer.LoopMode.LoopOff;
    }

    @Override
    public void setLoopMode(TalkPlayer.LoopMode loopMode)
    {
        prefs.edit().putString("player.loop", loopMode.name()).apply();
    }

    @Override
    public long getBaseChars() { return chars; }

    @Override
    public long getBaseMillis() { return millis; }

    @Override
    public void setChars(long chars) { this.chars = chars; }

    @Override
    public void setMillis(long millis) { this.millis = millis; }

    /**
     * "spa", "es", "spa-ESP" or "es_ES": the installed locale of that language (and country), or
     * null when there is none.
     */
    @Override
    public Locale getLocale(String voiceName)
    {
        if (voiceName == null || voiceName.isEmpty())
        {
            return null;
        }
        // Splits on hyphens and underscores: "es_ES" gives language "es" and country "ES", and
        // anything after a second separator is ignored.
        String[] parts = voiceName.split("[-_]");
        String country = parts.length > 1 ? parts[1] : null;
        Locale found = null;
        // Scans the installed locales in the order the platform lists them, so among equal matches
        // the first one wins.
        for (Locale locale : Locale.getAvailableLocales())
        {
            // A three-letter code is compared with the locale's ISO3 language and any other with
            // its two-letter language, ignoring case.
            if (sameCode(parts[0], locale.getLanguage(), iso3Language(locale)))
            {
                // Without a country, a locale with an empty country is returned at once. With one,
                // the country must match, again by two or three letters.
                if (country == null ? locale.getCountry().isEmpty()
                        : sameCode(country, locale.getCountry(), iso3Country(locale)))
                {
                    return locale;
                }
                // Keeps the first language match as a fallback only when no country was asked for.
                // So "es" still finds es_ES if no bare es locale exists, while "es-XX" with no
                // such country returns null.
                found = (found == null && country == null) ? locale : found;
            }
        }
        return found;
    }

    private static boolean sameCode(String code, String iso2, String iso3)
    {
        // Any length other than three, such as a one-letter code, is compared with the two-letter
        // form.
        return code.equalsIgnoreCase(code.length() == 3 ? iso3 : iso2);
    }

    private static String iso3Language(Locale locale)
    {
        // getISO3Language throws for some locales; the empty result then never equals a
        // three-letter code.
        try { return locale.getISO3Language(); } catch (RuntimeException e) { return ""; }
    }

    private static String iso3Country(Locale locale)
    {
        try { return locale.getISO3Country(); } catch (RuntimeException e) { return ""; }
    }

    private TalkPlayer.SourceType outputType()
    {
        return getBoolean("voice.mp3", false) ? TalkPlayer.SourceType.Mp3 : TalkPlayer.SourceType.Speaker;
    }

    public SpeechSettings.Snapshot getSnapshot()
    {
        return currentSnapshot();
    }

    /**
     * Each snapshot field gets the setting that its reader (TalkPlayer, TextLoader, QueueActivity)
     * uses it for.
     */
    @Override
    public SpeechSettings.Snapshot currentSnapshot()
    {
        SpeechSettings.Snapshot current = snapshot;
        // Returns the cached snapshot when one exists, so the many reads and the dictionary query
        // below run once per reset.
        if (current != null)
        {
            return current;
        }
        SpeechSettings speech = new SpeechSettings();
        speech.setKeepAlive(getBoolean("keep.playing", true));
        speech.setShowProgress(isShowProgressInTitle());
        speech.outputType = outputType();
        // the Morse engine: vibration or sound
        speech.morseOutput = getBoolean("morse.vibrate", false) ? "vibrator" : "sound";
        // TextLoader: parse with the default loader, fall back to its generic parse
        speech.parseDefault = getBoolean("web.parse.default", true);
        speech.parseGeneric = getBoolean("web.parse.generic", true);
        // the loader that gave a web article is named after its title
        speech.showSource = getBoolean("web.show.source", false);
        speech.voiceName = getString("voice.language", "");
        // the request's language detection
        speech.detectLanguage = isLanguageCheckEnabled();
        speech.speakLongText = getBoolean("voice.long.text", false);
        // words that pick a locale wherever they appear: none
        speech.words = new String[0];
        speech.locales = new Locale[0];
        speech.monoAudio = getBoolean("voice.mono", false);
        speech.splitLines = isUseNewlines();
        speech.ignoreUrls = getBoolean("ignore.urls", true);
        // the decoded source is appended to the body
        speech.appendToText = getBoolean("web.append.url", false);
        speech.rate = getInt("voice.rate", 100);
        speech.pitch = getInt("voice.pitch", 100);
        // QueueActivity: close after adding, feedback tone, fetch the added item
        speech.setCloseAfterAdd(getBoolean("queue.close.after.add", true));
        speech.setAddFirst(getBoolean("queue.add.first", false));
        speech.setFeedbackSound(getBoolean("morse.feedback", true));
        speech.setAutoDownload(getBoolean("queue.auto.download", false));
        // The sleep step is fixed at 5 and the wake lock is always on; no preference changes them.
        speech.setSleepStep(5);
        // auto-advance stops below this battery level
        speech.setMinBatteryLevel(getInt("battery.min", 15));
        speech.setWakeLock(true);
        // TalkPlayer: the loader's network mode (nonzero also fetches a played text's article),
        // the parser service, Morse instead of speech, the text filters (the active dictionary
        // rules first, HTML entities among them), read items kept
        speech.fetchMode = getInt("web.network", 3);
        speech.useParserToken = getBoolean("parser.token.enabled", false);
        speech.morse = isMorseEnabled();
        // The active dictionary rules are set into the filter config before build, so the built
        // htmlFilter includes them.
        speech.filterConfig = ReaderFilter.getDefaultConfig();
        speech.filterConfig.setDictionary(activeRules());
        speech.htmlFilter = speech.filterConfig.build();
        speech.queueLimit = getInt("queue.limit", 100);
        current = speech.buildPattern();
        // The snapshot is cached only after it is fully built, so another thread never picks up a
        // half-filled one; two threads may each build one after a reset.
        snapshot = current;
        return current;
    }

    private ReaderFilter.Dictionary[] activeRules()
    {
        List<ReaderFilter.Dictionary> rules = new ArrayList<>();
        // The cursor is closed by try-with-resources even if reading throws.
        try (Cursor cursor = database.getDictionaryDao().queryAll())
        {
            // Integer.MAX_VALUE as the limit reads every row; inactive rules are skipped, and the
            // rest keep the query's order.
            for (DictionaryRule rule : DictionaryDao.readEntries(cursor, Integer.MAX_VALUE))
            {
                if (rule.active)
                {
                    rules.add(rule);
                }
            }
        }
        return rules.toArray(new ReaderFilter.Dictionary[0]);
    }

    // --- tweets and proxy

    @Override
    public TweetSettings getSettings()
    {
        // The hashtag counts only while its check is on; otherwise null is passed even if a
        // hashtag is stored.
        String hashtag = getBoolean("tweet.hashtag.check", false) ? getString("tweet.hashtag", null) : null;
        // tweet.min.percent is stored as a whole percent: the default 50 becomes 0.5.
        return new TweetSettings(hashtag,
                getBoolean("tweet.enabled", true),
                getInt("tweet.min.count", 10),
                getInt("tweet.min.percent", 50) / 100.0,
                getBoolean("tweet.asked", false),
                // needs Wi-Fi to send
                getBoolean("tweet.wifi.only", false),
                // sent tweets kept in the list
                getInt("tweet.keep", 100),
                // the tail of each tweet, when a hashtag is chosen
                hashtag);
    }

    @Override
    public ProxyConfig getOwner()
    {
        String host = getString("proxy.host", "");
        int port = getInt("proxy.port", 0);
        // A missing host or a port of zero or less means no proxy: a host with port 0 still gives
        // NO_PROXY. Otherwise an HTTP proxy config is built.
        return (host == null || host.isEmpty() || port <= 0)
                ? ProxyConfig.NO_PROXY
                : new ProxyConfig(host, port, null, null, Proxy.Type.HTTP);
    }

    // --- backup

    @Override
    public BackupSettings getBackupSettings()
    {
        // Reads five backup switches; backup.media defaults to off and the other four to on.
        return new BackupSettings(getBoolean("backup.settings", true), getBoolean("backup.device", true),
                getBoolean("backup.media", false), getBoolean("backup.database", true),
                getBoolean("backup.history", true));
    }

    /**
     * Writes the settings as gzipped properties to the backup storage. The last session and saved
     * texts go in only with media; device info adds the device's make, model and Android level.
     */
    @Override
    public void saveSettings(String file, NetworkConditionBase storage, boolean deviceInfo, boolean media) throws IOException
    {
        // Saves first so the in-memory last session and totals are in the preferences that store
        // writes out.
        save();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes))
        {
            // Without media, MEDIA_KEYS is passed to store, so the last-session and saved-text
            // keys stay out.
            PreferenceSummaryFormatter.store(zip, prefs, media ? null : MEDIA_KEYS);
            if (deviceInfo)
            {
                // Written in ISO-8859-1, the usual properties encoding, into the same gzip stream
                // after the stored settings.
                OutputStreamWriter writer = new OutputStreamWriter(zip, StandardCharsets.ISO_8859_1);
                writer.write("device.manufacturer=" + Build.MANUFACTURER + "\n");
                writer.write("device.model=" + Build.MODEL + "\n");
                writer.write("device.sdk=" + Build.VERSION.SDK_INT + "\n");
                // The writer is flushed but not closed, so its buffered lines reach the gzip
                // stream before the try closes it.
                writer.flush();
            }
        }
        // Read only after the try has closed the gzip stream, which writes its trailer; before
        // that the bytes would be an incomplete gzip.
        storage.write(file, bytes.toByteArray());
    }

    /**
     * Reads back the settings that saveSettings wrote to the backup storage, then reloads them.
     */
    @Override
    public void loadSettings(String file, NetworkConditionBase storage) throws IOException
    {
        // Saves first so unsaved session values are kept in the preferences before the restored
        // ones are loaded over them.
        save();
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(storage.read(file))))
        {
            PreferenceSummaryFormatter.load(zip, prefs, DEVICE_KEYS);
        }
        // Without reload, the in-memory fields would keep their old values and the next save would
        // write them over the restored ones; reload also drops the snapshot.
        reload();
    }
}
