/*
 * Maps the TweetQueue table. Rows are inserted with createdAt, url and title, and they count as
 * pending until markTweeted stores tweetedAt and tweetId. Write statements are compiled once in
 * the constructor and rebound on every call. Queries either return open cursors or copy rows into
 * a list through fromCursor, which relies on the order of columns. trimTweeted and the two count
 * statements split rows only on whether tweetedAt is null.
 */
package com.ralderel.talktext.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.logging.Tracer;
import com.ralderel.cafedroid.db.BaseDao;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

public class TweetQueueDao extends BaseDao
{
    private static final Logger2 log = Logger2.getLogger(TweetQueueDao.class);
    private static final Tracer tracer = Tracer.getInstance();

    /**
     * Order matters because fromCursor reads by position. 'id _id' exposes id under the name _id,
     * which cursor adapters and the ordering in queryFrom use.
     */
    private static final String[] columns = {
            "id",
            "createdAt",
            "url",
            "title",
            "tweetedAt",
            "tweetId",
            "id _id"
    };

    private final SQLiteStatement insertStatement;

    private final SQLiteStatement markTweetedStatement;

    private final SQLiteStatement trimStatement;

    private final SQLiteStatement pendingCountStatement;

    private final SQLiteStatement tweetedCountStatement;

    private final SQLiteStatement deleteStatement;

    public TweetQueueDao(SQLiteDatabase database)
    {
        super(database);
        tracer.trace("TweetQueueDAO.<init>.0");

        insertStatement = database.compileStatement("INSERT INTO TweetQueue(createdAt, url, title) VALUES (?, ?, ?)");

        markTweetedStatement = database.compileStatement("UPDATE TweetQueue SET tweetedAt=?, tweetId=? WHERE id = ?");

        // trimTweeted binds both LIMIT and OFFSET to the same value. Example: with queueLimit 10
        // and 35 tweeted rows, the 10 most recently tweeted are kept, the next 10 are deleted and
        // 15 older ones remain.
        trimStatement = database.compileStatement("DELETE FROM TweetQueue WHERE id IN (select id from TweetQueue WHERE tweetedAt is not null ORDER BY tweetedAt DESC LIMIT ? OFFSET ?)");

        pendingCountStatement = database.compileStatement("SELECT count(*) FROM TweetQueue WHERE tweetedAt IS NULL");

        tweetedCountStatement = database.compileStatement("SELECT count(*) FROM TweetQueue WHERE tweetedAt IS NOT NULL");

        deleteStatement = database.compileStatement("DELETE FROM TweetQueue WHERE id = ?");

        tracer.trace("TweetQueueDAO.<init>.1");

    } // end constructor


    public long insert(TweetQueueItem item)
    {
        insertStatement.bindLong(1, item.createdAt.getMillis());
        bindString(insertStatement, 2, item.url);
        bindString(insertStatement, 3, item.title);
        return insertStatement.executeInsert();
    } // end function


    public long markTweeted(long id, DateTime when, long tweetId)
    {
        markTweetedStatement.bindLong(1, when.getMillis());
        markTweetedStatement.bindLong(2, tweetId);
        markTweetedStatement.bindLong(3, id);
        return markTweetedStatement.executeInsert();
    }


    public static TweetQueueItem fromCursor(Cursor c)
    {
        int i = 0;
        long id = c.getLong(i++);
        // createdAt is rebuilt directly from the stored millis that insert binds.
        DateTime createdAt = new DateTime(c.getLong(i++));
        String url = c.getString(i++);
        String title = c.getString(i++);
        DateTime tweetedAt = readId(c, i++);
        long tweetId = c.getLong(i++);

        return new TweetQueueItem(id, createdAt, url, title, tweetedAt, tweetId);

    } // end function


    public void delete(long id)
    {
        deleteStatement.bindLong(1, id);
        deleteStatement.execute();
    }


    public void trimTweeted(int queueLimit)
    {
        trimStatement.bindLong(1, queueLimit);
        trimStatement.bindLong(2, queueLimit);
        trimStatement.execute();

    } // end function


    /**
     * Reads at most limit rows from the cursor's current position and stops early when rows run
     * out; the caller closes the cursor.
     */
    private static List<TweetQueueItem> readItems(Cursor c, int limit)
    {
        ArrayList<TweetQueueItem> retval = new ArrayList<>();
        for(int i =0; i<limit; ++i)
        {
            if(!c.moveToNext()) // no more records
               break;
            TweetQueueItem item = TweetQueueDao.fromCursor(c);
            retval.add(item);
        }
        return retval;
    }


    /**
     * The counts run as single-value statements, and the long result is narrowed to int.
     */
    public int countTweeted()
    {
        return (int)tweetedCountStatement.simpleQueryForLong();
    }

    public int countPending()
    {
        return (int)pendingCountStatement.simpleQueryForLong();
    }

    public Cursor queryFrom(long idFrom, int queueLimit)
    {
        // Returns rows with id at least idFrom, newest id first through the _id alias, capped at
        // queueLimit; the caller owns the returned cursor.
        return database.query("TweetQueue", columns, "id>=?", new String[] {Long.toString(idFrom)}, null, null, "_id desc", Long.toString(queueLimit));
    }

    public List<TweetQueueItem> queryPending(int queueLimit)
    {
        // Returns pending rows with the oldest id first. try-with-resources closes the cursor once
        // readItems has copied the rows out.
        try(Cursor c = database.query("TweetQueue", columns, "(tweetedAt is null)", null, null, null, "id", Long.toString(queueLimit)))
        {
            return readItems(c, queueLimit);
        }

    } // end function


} // end class
