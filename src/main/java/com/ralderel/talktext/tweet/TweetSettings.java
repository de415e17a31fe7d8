package com.ralderel.talktext.tweet;

/**
 * Immutable snapshot of tweet options. Callers read a fresh one from SettingsProvider each time.
 */
public class TweetSettings
{
    public final String hashtag;
    public final boolean enabled;
    public final int minTweets;
    public final double minRatio;
    public final boolean askedBefore;
    public final boolean useProxy;
    public final int sinceId;
    public final boolean disableAsk;
    public final String screenName;

    /**
     * minPercent is stored as minRatio and compared directly with the player's progress ratio.
     */
    private TweetSettings(String hashtag, boolean enabled, int minTweets, 
            double minPercent, boolean askedBefore,boolean useProxy,int sinceId,
            boolean disableAsk,String screenName)
    {
        this.hashtag = hashtag;
        this.enabled = enabled;
        this.minTweets = minTweets;
        this.minRatio = minPercent;
        this.askedBefore = askedBefore;
        this.useProxy = useProxy;
        this.sinceId = sinceId;
        this.disableAsk = disableAsk;
        this.screenName = screenName;
    }

    /**
     * The public constructor always sets disableAsk to false.
     */
    public TweetSettings(String hashtag, boolean enabled, int minTweets, 
                        double minPercent, boolean askedBefore, 
                        boolean useProxy, int sinceId, String screenName)
    {
        this(hashtag, enabled, minTweets, minPercent, askedBefore, useProxy, 
                sinceId,false,screenName);
    }

    public interface SettingsProvider { public TweetSettings getSettings(); }
}
