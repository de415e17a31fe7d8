/*
 * Immutable snapshot of one TweetQueue row as fromCursor reads it, where tweetedAt tells whether
 * the tweet was posted. The two reserved fields are always 0.
 */
package com.ralderel.talktext.database;

import com.ralderel.cafecore.logging.Logger2;

import org.joda.time.DateTime;

public class TweetQueueItem
{
    private static final Logger2 log = Logger2.getLogger(TweetQueueItem.class);

    public final long id;

    public final DateTime createdAt;

    public final String url;

    public final String title;

    public final DateTime tweetedAt;

    public final long tweetId;

    public final int reserved1 = 0;

    public final int reserved2 = 0;

    public TweetQueueItem(long id, DateTime createdAt, String url, String title, DateTime tweetedAt, long tweetId)
    {
        super();
        this.id = id;
        this.createdAt = createdAt;
        this.url = url;
        this.title = title;
        this.tweetedAt = tweetedAt;
        this.tweetId = tweetId;
    }

} // end class
