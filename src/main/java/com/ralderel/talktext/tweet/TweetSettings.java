/*
 * Holds the sharing options as an immutable set of values, supplied through SettingsProvider.
 * TweetPrompt reads the threshold and ask flags, and TweetSender reads the connection, trim and
 * tail options. The public constructor always sets disableAsk to false; only the private one
 * accepts it.
 */
package com.ralderel.talktext.tweet;

public class TweetSettings
{
    public final String hashtag;
    public final boolean enabled;
    public final int minSpokenCount;
    /**
     * Stored exactly as passed in minPercent and compared with >= against the player's
     * getProgressRatio, so both must use the same scale.
     */
    public final double minRatio;
    public final boolean askedBefore;
    public final boolean wifiOnly;
    /**
     * Passed to trimTweeted after each send pass.
     */
    public final int keepCount;
    public final boolean disableAsk;
    /**
     * When null, TweetSender uses its tail built from resources.
     */
    public final String tail;

    private TweetSettings(String hashtag, boolean enabled, int minSpokenCount, 
            double minPercent, boolean askedBefore,boolean wifiOnly,int keepCount,
            boolean disableAsk,String tail)
    {
        this.hashtag = hashtag;
        this.enabled = enabled;
        this.minSpokenCount = minSpokenCount;
        this.minRatio = minPercent;
        this.askedBefore = askedBefore;
        this.wifiOnly = wifiOnly;
        this.keepCount = keepCount;
        this.disableAsk = disableAsk;
        this.tail = tail;
    }

    public TweetSettings(String hashtag, boolean enabled, int minSpokenCount, 
                        double minPercent, boolean askedBefore, 
                        boolean wifiOnly, int keepCount, String tail)
    {
        // Delegates with disableAsk fixed to false, so whether a prompt is asked depends only on
        // askedBefore.
        this(hashtag, enabled, minSpokenCount, minPercent, askedBefore, wifiOnly, 
                keepCount,false,tail);
    }

    public interface SettingsProvider { public TweetSettings getSettings(); }
}
