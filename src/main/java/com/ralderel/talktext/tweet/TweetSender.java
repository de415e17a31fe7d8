/*
 * Keeps a database queue of source URL and title pairs and posts them as statuses through
 * twitter4j on background threads. tweetText enqueues an item and then runs a send pass, and
 * attach runs a pass for items left from earlier. The sending flag admits one pass at a time. A
 * call that finds a pass already running returns at once, and its item waits in the queue for a
 * later pass. A pass checks connectivity, loads the database, connects the session, builds and
 * posts each status with a pause before each one, and marks each item in its own transaction. It
 * then trims old sent rows to keepCount. sentCount and pendingCount mirror the table counts in
 * memory.
 */
package com.ralderel.talktext.tweet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.twitter.Validator;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.net.ProxyConfig;
import com.ralderel.cafecore.net.UrlUtils;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafecore.util2.concurrent.Delay;
import com.ralderel.cafedroid.net.ConnectivityStateChecker;
import com.ralderel.cafedroid.preference.TolerantSharedPreferences;
import com.ralderel.cafedroid.telemetry.EventLogger;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.TweetQueueDao;
import com.ralderel.talktext.database.TweetQueueItem;
import com.ralderel.twitter4android.TwitterAuthRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetSender
{
    private static final Logger2 logger = Logger2.getLogger(TweetSender.class);
    private final Object dbLock = new Object();
    protected volatile EventLogger analytics;
    private final ConnectivityStateChecker network;
    private final TweetSettings.SettingsProvider settingsProvider;
    private final TwitterAuthRequest twitterSession;
    /**
     * Claimed by compareAndSet at the start of sendQueued and released only in that method's
     * finally block, and only by the thread that claimed it.
     */
    private final AtomicBoolean sending = new AtomicBoolean(false);
    private final String tweetTail;
    private volatile AppDbHelper database;
    /**
     * A placeholder until loadDatabase reads the real count; both sendQueued and enqueue call
     * loadDatabase before changing this field.
     */
    private volatile int sentCount = Integer.MAX_VALUE;
    /**
     * Stays 0 until loadDatabase runs, which is why attach also starts a pass while database is
     * null.
     */
    private volatile int pendingCount = 0;
    private volatile String screenName;
    
    /**
     * pause() is called before every status posted, including the first one of a pass.
     */
    private final static Delay tweetDelay = new Delay(4321, false, 12345);
    private final int accountIndex;
    private final static Validator validator = new Validator();
    
    public TweetSender(Context context,int accountIndex, TolerantSharedPreferences prefs,
                        TweetSettings.SettingsProvider settingsProvider, ProxyConfig.Owner proxyOwner)
    {
        this.accountIndex = accountIndex;
        this.twitterSession = TwitterAuthRequest.create(context, accountIndex, prefs, proxyOwner);
        this.network = new ConnectivityStateChecker(context.getApplicationContext());
        this.settingsProvider = settingsProvider;
        this.tweetTail = buildTweetTail(context);
    }

    /**
     * Builds the homemade "tags" added to a new tweet
     *
     * @return tail of the new tweet
     */
    private static String buildTweetTail(Context context)
    {
        final String shortUrl = context.getString(R.string.google_play_short_url);
        // The tail resource is the format string, and the Play store short URL is substituted into
        // it.
        return String.format(context.getString(R.string.twitter_tweet_tail), shortUrl);
    }
    
    private static final String TAG = "b";
    
    public void tweetText(final Activity activity,final String url, final String title, final LogWriter callback)
    {
        // A new thread per call; enqueue runs first so the new row is included in the pending
        // query of the pass that follows.
        new Thread(new Runnable() {
            public void run()
            {
                enqueue(activity,url,title);
                sendQueued(activity,callback);
            }
        }).start();
    }
    
    /**
     * send any pending tweets to Twitter
     */
    public void attach(final Activity activity,final LogWriter callback)
    {
        // Until loadDatabase has run in this process the counts are unknown, so the pass runs and
        // sends what an earlier run left pending.
        if(database==null || pendingCount>0) {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    sendQueued(activity,callback);
                }
            }).start();
        }
    }
    
    private void sendQueued(final Activity activity,final LogWriter callback)
    {
        // A second caller returns here without waiting and without touching the flag, so the pass
        // that holds it is not released early.
        if(!sending.compareAndSet(false,true)) {
            return;
        }
        try {
            // Without a usable connection the pass ends before the database is loaded; the finally
            // block still clears sending.
            if(!canTweet()) {
                return;
            } else {
                twitterSession.setActivity(activity);
            }

            loadDatabase(activity);
            TweetQueueDao dao = database.getTweetDao();

            // Passes Short.MAX_VALUE (32767) as the argument, and an empty result ends the pass
            // without connecting.
            List<TweetQueueItem> pending = dao.queryPending(Short.MAX_VALUE);
            if(pending.size()==0) {
                return;
            }        
            // A failed connect is reported through the callback, and all items stay pending.
            if(!twitterSession.connect(true)) {
                callback.error(activity.getString(R.string.twitter_cant_connect));
                return;
            }

            Twitter twitter = twitterSession.getTwitter();
            // Cached for getScreenName until revokeAccess clears it.
            screenName = twitter.getScreenName();
            for(TweetQueueItem item : pending) {
                // Connectivity is checked again for each item, so losing Wi-Fi with wifiOnly set
                // stops the loop, and the remaining items stay pending.
                if(!canTweet()) {
                    break;
                }

                String msg = buildStatus(item.url, item.title);
                
                analytics = (analytics==null) ? Telemetry.getEventLogger() : analytics;
                tweetDelay.pause();
                dao.beginTransaction();
                try {
                    try {
                        // The counters move before updateStatus; the catch below moves them back
                        // when the item stays queued.
                        --pendingCount;
                        ++sentCount;
                        Status status = twitter.updateStatus(msg);
                        dao.markTweeted(item.id, org.joda.time.DateTime.now(),status.getId());
                        analytics.event("twitter","tweet","update").send();
                    } catch(TwitterException ex) {
                        // A duplicate gets status id 0 and is marked as tweeted, so it leaves the
                        // queue; the counters keep their move and the transaction is committed.
                        if(ex.getErrorCode()==187) { // detected as duplicated
                            dao.markTweeted(item.id, org.joda.time.DateTime.now(),0L);
                            callback.error(activity.getString(R.string.twitter_tweet_duplicated));
                            analytics.event("twitter","tweet","duplicated").send();
                        } else {
                            analytics.event("twitter","tweet","exception").send();
                            // Rethrown to the outer catch, which undoes the counter move and ends
                            // the transaction without reaching commitTransaction.
                            throw ex;
                        }
                    }
                    dao.commitTransaction();
                } catch(Exception ex) {
                    Log.d(TAG, "error on twitter.updateStatus", ex);
                    // commitTransaction has not run for this item, so its tweeted mark is not
                    // committed and it stays queued for the next pass.
                    dao.endTransaction();
                    ++pendingCount;
                    --sentCount;
                    callback.error(activity.getString(R.string.twitter_tweet_error));
                }
            }
            // Reported after the loop even when some items failed or the loop stopped early; each
            // failure has already been reported on its own.
            callback.info(activity.getString(R.string.twitter_tweet_success));

            // only after sending the tweets, clean all the old sent
            dao.beginTransaction();
            try {
                // A failed trim is ignored, and the sent rows are left in place.
                dao.trimTweeted(settingsProvider.getSettings().keepCount);
                dao.commitTransaction();
            } catch(Exception ex) {
                dao.endTransaction();
            }
        } catch(Exception ex) {
            // Any other failure in the pass, for example a failed queue query, is logged and
            // reported as a general tweet error.
            Log.e(TAG,"",ex);
            callback.error(activity.getString(R.string.twitter_tweet_error));
        } finally {
            sending.set(false);
        }
    }

    /**
     * Builds the status, shrinking the title budget from 140 down to 41 characters until
     * validator accepts the text. Returns null if no length is accepted.
     */
    private String buildStatus(String url,String title)
    {
        // Cleaning happens in three steps: fix initials, remove a trailing URL segment, then
        // shorten the title until validator accepts the text.
        title = fixInitials(title);
        String shortUrl = UrlUtils.shorten(url, 0);
        
        String tail = settingsProvider.getSettings().tail;
        // A null tail in the settings falls back to the tail built from resources.
        tail = (tail!=null)?tail:tweetTail;

        // if last part of url is on the text, remove it before checking it 
        String suffix = UrlUtils.lastPart(UrlUtils.normalize(url, false));
        if(title.endsWith(suffix)) {
            // Pattern.quote makes the suffix's characters literal, and "$" limits removal to the
            // end. For example, a URL ending in "/page" turns the title "Notes page" into "Notes
            // ".
            title = title.replaceAll(Pattern.quote(suffix)+"$", "");
        }

        final int MAX_TWEET = 140;
        final int MIN_TITLE = 40;
        String text = null;
        int titleLen = MAX_TWEET;
        // For example, a 200-character title is first cut to 140 characters, then to 139, and so
        // on; the first formatted text that validator accepts is returned.
        for(int len=titleLen; len>MIN_TITLE; --len) {
            text = formatStatus(shortUrl, title, tail, len);
            if(validator.isValidTweet(text)) {
                return text;
            }
        }
        return null;
    }
    
    private static String formatStatus(String shortUrl,String title,String tail,int maxTitleLen)
    {
        // The title is truncated to maxTitleLen with the horizontal ellipsis character as the
        // marker, then joined with the URL and tail by single spaces.
        title = IntParser.truncate(title, maxTitleLen,"\u2026");
        return String.format("%s %s %s",title,shortUrl,tail);
    }
    
    private String fixInitials(String title)
    {
        // fix initials problems with sentence period 
        // i.e:  "M. A." -> "M.A."
        title = title.replaceFirst("^(M[.])\\s+(A[.])", "$1$2");
        return title;
    }
    
    private void loadDatabase(Context appContext)
    {
        // dbLock makes the first caller load the database and both counts once; later callers
        // reuse them.
        synchronized(dbLock) {
            if(database==null) {
                database = AppDbHelper.getInstance(appContext);
                
                TweetQueueDao dao = database.getTweetDao();
                sentCount = dao.countTweeted();
                pendingCount = dao.countPending();
            }
        }
    }
    
    private void enqueue(Context appContext,String url, String title)
    {   
        loadDatabase(appContext);
        TweetQueueDao dao = database.getTweetDao();

        dao.beginTransaction();
        try {
            // Counted before the insert; the row is written in its own transaction.
            ++pendingCount;
            dao.insert(new TweetQueueItem(0L,org.joda.time.DateTime.now(),url,title,null,0L));
            dao.commitTransaction();
        } catch(Exception ex) {
            // A failed insert ends the transaction without commit, and nothing is reported to the
            // caller.
            dao.endTransaction();
        }
    }
    
    private boolean canTweet()
    {
        // Wi-Fi always allows sending. Any other connection allows it only when wifiOnly is off.
        return network.isWifi() || 
                    (network.isConnected()&& 
                     !settingsProvider.getSettings().wifiOnly);
    }

    public boolean revokeAccess()
    {
        // Cleared before the session reset, so getScreenName returns null even if the reset
        // returns false.
        screenName = null;
        return twitterSession.reset();
    }

    public String getScreenName()
    {
        // null until a send pass connects, and again after revokeAccess.
        return screenName;
    }
}
