/*
 * Immutable snapshot of one ReadQueue row, built by ReadQueueDao.fromCursor with its fields in the
 * same order as the table columns. A null readAt marks the item as unread for the row view and for
 * the queries.
 */
package com.ralderel.talktext.database;

import com.ralderel.cafecore.logging.Logger2;

import org.joda.time.DateTime;

public class ReadQueueItem
{
    private static final Logger2 log = Logger2.getLogger(ReadQueueItem.class);

    public final long itemId;

    public final long readOrder;

    public final long readCount;

    public final DateTime createdAt;

    public final String head;

    public final String body;

    public final String md5;

    /**
     * True when the row is exempt from trimRead.
     */
    public final boolean keep;

    public final DateTime readAt;

    public final String url;

    public ReadQueueItem(long itemId, long readOrder, long readCount, DateTime createdAt, String head, String body, String md5, boolean keep, DateTime readAt, String url)
    {
        this.itemId = itemId;
        this.readOrder = readOrder;
        this.readCount = readCount;
        this.createdAt = createdAt;
        this.head = head;
        this.body = body;
        this.md5 = md5;
        this.keep = keep;
        this.readAt = readAt;
        this.url = url;

    } // end constructor

} // end class
