/*
 * Extracts candidate strings from a set of raw texts or links, picks a normalized lookup key from
 * them, and loads and parses the page for that key on a background thread. start launches
 * loadTask, which under lock runs resolveSources, reports the key through onKeyFound, fetches
 * through the cache or up to two page loaders in loadArticle, and always calls onResult before
 * opening the ready latch. waitReady blocks a caller on that latch, and stop or release open it
 * early; stop also makes loadArticle give up at its next check. Subclasses receive the outcome by
 * overriding the two empty hooks.
 */
package com.ralderel.talktext.speech;

import android.util.Log;

import com.ralderel.audible.R;
import com.ralderel.cafecore.net.NetworkPolicy;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.net.UrlUtils;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.StringJoiner;
import com.ralderel.cafecore.util2.cache.Cache;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.cafeweb.extractors.PageLoader;
import com.ralderel.cafeweb.extractors.ParsedArticle;
import com.ralderel.cafeweb.extract.TextExtractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TextLoader
{
    private static final String logTag = "a";
    private final Object lock = new Object();
    /**
     * Opened once by loadTask, stop or release; later countDown calls have no effect, so any of
     * them may come first.
     */
    private final CountDownLatch ready = new CountDownLatch(1);

    // configuration
    private final String[] sources;
    private final boolean lenient;
    private final int mode;
    private final Cache<String, ParsedArticle> cache;
    private final NetworkPolicy connectivity;
    private final ProxyConfig.Owner proxyProvider;
    private final String mercuryKey;
    private final boolean parseDefault;
    private final boolean parseGeneric;

    /**
     * Written by stop on the caller's thread and read on the loader thread between network steps.
     */
    private volatile boolean stopped = false;
    private final boolean valid = true;

    /**
     * Normalized form of the first extracted string, set by resolveSources; null while nothing has
     * been found.
     */
    private volatile String lookupKey = null;
    /**
     * Once set, start and loadTask skip resolving again.
     */
    private volatile String[] results = null;
    private volatile ParsedArticle loaded = null;
    protected volatile int sourceKind = 0; // string resource of the loader that produced the result, 0 when none or cached

    /**
     *
     * @param sources raw texts or urls to resolve, the first one is the page to load
     * @param lenient accept the found texts without checking how well they match
     * @param mode network mode, 3 always, 2 only on wifi
     * @param cache memory cache of parsed pages
     * @param connectivity connectivity provider
     * @param proxyProvider passed to the page loaders
     * @param parseDefault parse the page with the default loader
     * @param mercuryKey key of the Mercury parser, which a second loader uses; null for none
     * @param parseGeneric fall back to the generic parse of the default loader
     */
    public TextLoader(String[] sources, boolean lenient, int mode, Cache<String, ParsedArticle> cache, NetworkPolicy connectivity, ProxyConfig.Owner proxyProvider,
            boolean parseDefault, String mercuryKey, boolean parseGeneric)
    {
        this.sources = sources;
        this.lenient = lenient;
        this.mode = mode;
        this.cache = cache;
        this.connectivity = connectivity;
        this.proxyProvider = proxyProvider;
        this.mercuryKey = mercuryKey;
        this.parseDefault = parseDefault;
        this.parseGeneric = parseGeneric;
    }

    /**
     * Each call made while results is still null starts another thread; those threads run one
     * after another under lock, and a later one reuses the stored results.
     */
    public void start()
    {
        if(results==null)
        {
            new Thread(loadTask).start();
        }
    }

    private final Runnable loadTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized (lock)
            {
                try
                {
                    // The inner finally makes sure onResult runs, with null if resolving or
                    // loading threw, before the outer catch logs and reports the exception.
                    try
                    {
                        if (results == null)
                        {
                            results = resolveSources();
                        }

                        // onKeyFound gets the key even when results is empty, and the key can be
                        // null.
                        onKeyFound(lookupKey, results);

                        // Lenient mode loads even with no accepted results; this fetches a page
                        // when resolveSources set lookupKey before rejecting the list, and
                        // otherwise loadArticle returns null for a null key.
                        if (lenient || results.length > 0)
                        {
                            loaded = loadArticle();
                        }
                    }
                    finally
                    {
                        onResult(loaded);
                    }
                }
                catch (Exception e)
                {
                    Log.e(logTag, "can't get web", e);
                    Telemetry.getCrashReporter().report(e);
                }
                finally
                {
                    // Runs last on every path, so an exception here does not make waitReady sit
                    // out its full timeout.
                    ready.countDown();
                }
            }
        }
    };

    private String[] resolveSources()
    {
        if (sources.length == 0)
        {
            return new String[0];
        }
        // One source, or a source followed by a number, is taken as it is: its extracted strings
        // are accepted without scoring.
        if (sources.length==1 || (sources.length == 2 && IntParser.isInteger(sources[1])))
        {
            String[] list = TextExtractor.extractTexts(sources[0]);
            if(list.length > 0)
            {
                lookupKey = UrlUtils.normalize(list[0]);
                return list;
            }
            else
            {
                return new String[0];
            }
        }

        // With two sources the first wins if it yields anything; otherwise the second is used only
        // if its text, with the first source and the found strings removed, scores at most 9,
        // which means at most 648 other characters.
        if (sources.length == 2)
        {
            String[] list = TextExtractor.extractTexts(sources[0]);
            if (list.length == 0)
            {
                list = TextExtractor.extractTexts(sources[1]);
                if (list.length > 0)
                {
                    // lookupKey is set before the score check, so it stays set even when the list
                    // is rejected.
                    lookupKey = UrlUtils.normalize(list[0]);
                    if (mismatchScore(sources[1], sources[0], list) <= 9.0)
                    {
                        return list;
                    }
                }
            }
            else
            {
                lookupKey = UrlUtils.normalize(list[0]);
                return list;
            }
            return new String[0];
        }

        // More than seven sources are refused unless lenient.
        if (sources.length > 7 && !lenient)
        {
            return new String[0];
        }

        ArrayList<String> list = new ArrayList<>(sources.length);
        double scoreAcum = 0, scorePeak = 0;
        // The first source removed from itself leaves nothing, so it always scores 0 and the
        // limits bear on the rest.
        for (int i = 0; i < sources.length; i++)
        {
            // every source adds its matches and its mismatch score
            String[] matches = TextExtractor.extractMatches(sources[i], true);
            list.addAll(Arrays.asList(matches));

            double s = mismatchScore(sources[i], sources[0], matches);
            scoreAcum += s;
            scorePeak = Math.max(scorePeak, s);
        }

        // Accepted when the total is at most 9 and no single source goes above 5: scores 2, 3 and
        // 4 sum to 9 with a peak of 4 and pass, while 1, 1 and 6 fail on the peak.
        if (list.size() > 0 && (lenient || (scoreAcum <= 9 && scorePeak <= 5)))
        {
            lookupKey = UrlUtils.normalize(list.get(0));
            return list.toArray(new String[list.size()]);
        }
        return new String[0];
    }

    /**
     * @return length of the text left after removing the full text and the matches,
     *      ignoring whitespace and digits, divided by 72
     */
    private static double mismatchScore(String target, String full, String[] matches)
    {
        // Every piece is lowercased before replace, which removes every occurrence, so the removal
        // ignores case.
        String extra = target.trim().toLowerCase().replace(full.trim().toLowerCase(), "");
        if (matches != null)
        {
            for (String match : matches)
            {
                match = match.trim().toLowerCase();
                extra = extra.trim().replace(match, "");
            }
        }

        // For example, 144 leftover letters give 2.0; whitespace and digits never count.
        return extra.replaceAll("[\\s\\d]", "").length() / 72d;
    }

    /**
     * Opening the latch lets a waiting caller return at once, while the loader thread keeps
     * running until its next stopped check.
     */
    public void stop() { stopped = true; ready.countDown(); }

    public String getLookupKey() { return lookupKey; }

    private ParsedArticle loadArticle()
    {
        if (lookupKey == null)
        {
            return null;
        }

        long time1 = System.nanoTime();
        ParsedArticle r = cache.get(lookupKey);
        int newKind = 0;
        // The network is used only on a cache miss; a cache hit leaves newKind at 0.
        if(r == null && isNetworkAllowed())
        {
            // A class-wide default, so it applies to every PageLoader made afterwards.
            PageLoader.setDefaultTimeout(65432);
            PageLoader defaultLoader = null;
            PageLoader mercuryLoader = null;

            if (parseDefault || parseGeneric)
            {
                // The default loader is also built when only parseGeneric is on, because the
                // generic parse uses it.
                defaultLoader = new PageLoader(sources[0], "", lookupKey, proxyProvider, null, true);
            }
            if(mercuryKey!=null)
            {
                mercuryLoader = new PageLoader(sources[0], "", lookupKey, proxyProvider, mercuryKey, false);
            }

            if(stopped) return null;

            ParsedArticle defaultResult = null, mercuryResult = null, genericResult=null;
            long time2 = System.nanoTime();
            String script = UrlUtils.scriptFor(lookupKey, false);
            boolean defaultFailed = false;

            try
            {
                if(parseDefault)
                {
                    defaultLoader.load();

                    if(stopped) return null;

                    defaultResult = defaultLoader.parse(true, true, script);

                    if(stopped) return null;

                    // a result marked as plaintext counts as the generic one
                    if (defaultResult.source != null && !defaultResult.source.equals("plaintext"))
                    {
                        genericResult = null;
                    }
                    else
                    {
                        // A null source also lands here, so only a named source other than
                        // plaintext counts as the default result.
                        genericResult = defaultResult;
                        defaultResult = null;
                    }
                }
            }
            catch(IllegalArgumentException | IOException e)
            {
                Log.e(logTag, lookupKey, e);
                // Records the failure, so the generic pass below does not load again with the same
                // loader.
                defaultFailed = true;
            }

            try
            {
                // Mercury is tried only when the default loader gave no result other than
                // plaintext.
                if (mercuryKey != null && defaultResult == null)
                {
                    mercuryLoader.load();

                    if (stopped)
                    {
                        return null;
                    }

                    mercuryResult = mercuryLoader.parse(true, true, script);

                    if (stopped)
                    {
                        return null;
                    }
                }
            }
            catch(IOException e)
            {
                Log.e(logTag, lookupKey, e);
            }

            try
            {
                // The generic parse runs last, and only when nothing has produced a generic or
                // Mercury result and the default load did not fail.
                if(parseGeneric && mercuryResult == null && genericResult==null && !defaultFailed)
                {
                    defaultLoader.load();

                    if(stopped) return null;

                    genericResult = defaultLoader.parseGeneric();

                    if(stopped) return null;

                }
            }
            catch(IOException e)
            {
                Log.e(logTag, lookupKey, e);
            }

            // The priority is default, then Mercury, then generic; the identity checks below map
            // the winner to a string resource id that ends up in sourceKind.
            r = StringJoiner.firstNonNull(defaultResult, mercuryResult, genericResult);

            if (r != null)
            {
                if (r == defaultResult)
                {
                    newKind = R.string.app_name;
                }
                else if (r == mercuryResult)
                {
                    newKind = R.string.preferences_html_mercury;
                }
                else if (r == genericResult)
                {
                    newKind = R.string.preferences_html_plaintext;
                }
            }

            long time3 = System.nanoTime();

            Log.d(logTag, "parsed in " + (time3 - time2) / 1000000L+" ms");

            if(r!=null)
            {
                // A parsed result is cached even when its content is null, though below it is not
                // returned.
                cache.put(lookupKey, r);
            }
        }
        else
        {
            long time2 = System.nanoTime();
            Log.d(logTag, "found in "+(time2-time1)/1000000+" ms "+lookupKey);
        }

        // sourceKind changes only when content is present, and a cache hit sets it to 0.
        if (r != null && r.content != null)
        {
            sourceKind = newKind;
            return r;
        }
        return null;
    }

    public boolean isNetworkAllowed()
    {
        // Mode 3 allows any network and mode 2 only Wi-Fi; any other value blocks fetching.
        return mode==3 || (mode==2 && connectivity.isWifi());
    }

    public void waitReady()
    {
        try
        {
            // Returns when the latch opens or after 65432 ms, whichever comes first, with no sign
            // of which; on an interrupt it logs, and the thread's interrupt flag stays cleared.
            ready.await(65432, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Log.e(logTag, null, e);
        }
    }

    /**
     * Called on the loader thread while it holds lock, with null when nothing was loaded.
     */
    protected void onResult(ParsedArticle result) {}

    /**
     * Called on the loader thread before any page load starts.
     */
    protected void onKeyFound(String key, String[] results) {}

    /**
     * Lets waiting callers go without setting stopped, so a running load is not cut short.
     */
    protected void release()
    {
        ready.countDown();
    }
}
