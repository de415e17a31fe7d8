/*
 * Maps the ReadQueue table to prepared statements and queries. Each write statement is compiled
 * once in the constructor and rebound on every call, replacing the arguments of the previous call.
 * A row is unread while readAt is null, and readOrder, a signed millisecond value, orders the
 * unread queue. readCount, keep and readAt decide which read rows trimRead removes, and queries
 * return cursors whose column order fromCursor relies on.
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

public class ReadQueueDao extends BaseDao
{
    private static final Logger2 log = Logger2.getLogger(ReadQueueDao.class);
    private static final Tracer tracer = Tracer.getInstance();

    /**
     * Holds only the columns needed for id lookups, and unreadIds reads position 0. The trailing
     * 'id _id' aliases id as _id, the column name that Android's CursorAdapter requires.
     */
    private static final String[] idColumns = {
            "id",
            "readOrder",
            "id _id"
    };
    /**
     * fromCursor reads these by position, so the first ten entries here and in previewColumns must
     * stay in this order.
     */
    private static final String[] columns = {
            "id",
            "readOrder",
            "readCount",
            "createdAt",
            "head",
            "body",
            "md5",
            "keep", // 0=false, 1=true
            "readAt",
            "url",
            "id _id"
    };

    /**
     * Same layout as columns, except the body is trimmed on the left and cut to a short prefix,
     * which keeps list cursors small for long texts.
     */
    private static final String[] previewColumns = {
            "id",
            "readOrder",
            "readCount",
            "createdAt",
            "head",
            "substr(ltrim(body),0,4096)",
            "md5",
            "keep", // 0=false, 1=true
            "readAt",
            "url",
            "id _id"
    };

    private final SQLiteStatement insertStatement;
    private final SQLiteStatement resetStatement;
    private final SQLiteStatement readAtStatement;
    private final SQLiteStatement keepStatement;
    private final SQLiteStatement readCountStatement;
    private final SQLiteStatement contentStatement;
    private final SQLiteStatement deleteStatement;
    private final SQLiteStatement trimStatement;

    private static long now()
    {
        return DateTime.now().getMillis();

    } // end function


    public ReadQueueDao(SQLiteDatabase database)
    {
        super(database);
        tracer.trace("ReadQueueDAO.<init>.0");

        insertStatement = database.compileStatement("INSERT INTO ReadQueue(readOrder, readCount, createdAt, head, body, md5, keep) VALUES ( ?, 0, ?, ?, ?, ?, 0)");

        resetStatement = database.compileStatement("UPDATE ReadQueue SET readOrder=?, readAt=null WHERE id = ?");

        readAtStatement = database.compileStatement("UPDATE ReadQueue SET readAt=? WHERE id = ?");

        keepStatement = database.compileStatement("UPDATE ReadQueue SET keep=? WHERE id = ?");

        readCountStatement = database.compileStatement("UPDATE ReadQueue SET readCount=readCount+1 WHERE id = ?");

        contentStatement = database.compileStatement("UPDATE ReadQueue SET head=?, body=?, md5=?, url=? WHERE id = ?");

        deleteStatement = database.compileStatement("DELETE FROM ReadQueue WHERE id = ?");

        // Deletes at most 100 read rows per run. Eligible rows have readCount above 0 and keep 0;
        // they are sorted with the most recently read first, and the first OFFSET rows are
        // skipped. Example: with limit 50 and 180 such rows, rows 51 to 150 are deleted and 80
        // remain, and a later run removes 30 more.
        trimStatement = database.compileStatement("DELETE FROM ReadQueue WHERE id IN (SELECT id FROM ReadQueue WHERE (readAt IS NOT NULL) AND (readCount>0) AND (keep==0) ORDER BY readAt desc LIMIT 100 OFFSET ?)");

        tracer.trace("ReadQueueDAO.<init>.1");

    } // end constructor


    /**
     * New rows start unread, with readCount 0 and keep 0. readOrder is the current millis, negated
     * for toFront. At now 5000 a normal insert gets 5000 and a front insert gets -5000; a later
     * front insert at 6000 gets -6000 and lands ahead of both in ascending order.
     */
    public long insert(String head, String body, String md5, boolean toFront)
    {
        long now = now();
        long readOrder = toFront ? -now : now;
        insertStatement.bindLong(1, readOrder);
        insertStatement.bindLong(2, now);
        bindString(insertStatement, 3, head);
        bindString(insertStatement, 4, body);
        bindString(insertStatement, 5, md5);
        return insertStatement.executeInsert();

    } // end function


    /**
     * Clears readAt so the row is unread again, and gives it a fresh readOrder using the same sign
     * rule as insert.
     */
    public void resetOrder(long id, boolean toFront)
    {
        long now = now();
        long readOrder = toFront ? -now : now;
        resetStatement.bindLong(1, readOrder);
        resetStatement.bindLong(2, id);
        resetStatement.execute();

    } // end function


    public void markRead(long id, DateTime when)
    {
        bindId(readAtStatement, 1, when);
        readAtStatement.bindLong(2, id);
        readAtStatement.execute();

    } // end function


    public void setKeep(long id, boolean keep)
    {
        bindBoolean(keepStatement, 1, keep);
        keepStatement.bindLong(2, id);
        keepStatement.execute();

    } // end function


    public void updateContent(long id, String head, String body, String md5, String url)
    {
        bindString(contentStatement, 1, head);
        bindString(contentStatement, 2, body);
        bindString(contentStatement, 3, md5);
        bindString(contentStatement, 4, url);
        contentStatement.bindLong(5, id);
        contentStatement.execute();
    }


    public void incrementReadCount(long id)
    {
        readCountStatement.bindLong(1, id);
        readCountStatement.execute();

    } // end function


    /**
     * Reads columns by position in the order of columns and previewColumns, so a cursor built from
     * idColumns would not match. keep is stored as 0 or 1, and any nonzero value reads as true.
     */
    public static ReadQueueItem fromCursor(Cursor c)
    {
        int i = 0;

        long itemId = c.getLong(i++);

        long readOrder = c.getLong(i++);

        long readCount = c.getLong(i++);

        DateTime createdAt = readId(c, i++);

        String head = c.getString(i++);

        String body = c.getString(i++);

        String md5 = c.getString(i++);

        boolean keep = c.getLong(i++) != 0;

        DateTime readAt = readId(c, i++);

        String url = c.getString(i++);

        return new ReadQueueItem(itemId, readOrder, readCount, createdAt, head, body, md5, keep, readAt, url);

    } // end function


    public void delete(long id)
    {
        deleteStatement.bindLong(1, id);
        deleteStatement.execute();
    }

    /**
     * queueLimit is bound as the OFFSET, so that many of the most recently read eligible rows are
     * always kept.
     */
    public void trimRead(int queueLimit)
    {
        trimStatement.bindLong(1, queueLimit);
        trimStatement.execute();

    } // end function


    /**
     * Selects only unread rows. With md5Order the result sorts by md5 then id; otherwise it sorts
     * by readAt, which is null for every row here, so in effect by readOrder then id. summary
     * selects the preview columns.
     */
    public Cursor queryQueue(int limit, boolean summary, boolean md5Order)
    {
        String[] colums;
        if(summary)
            colums = previewColumns;
        else
            colums = columns;

        return database.query("ReadQueue", colums, "(readAt is null)", null, null, null, md5Order?"md5, id": "readAt, readOrder, id", Long.toString(limit));

    } // end function

    /**
     * The cursor is already capped by LIMIT, so both the loop bound and the moveToNext break can
     * end the loop. The ids are then copied into a primitive array for callers.
     */
    public long[] unreadIds(int limit)
    {
        try(Cursor c = database.query("ReadQueue", idColumns, "(readAt is null) and (url is null)", null, null, null, "readAt, readOrder, id", Long.toString(limit));)
        {
            ArrayList<Long> ids = new ArrayList<>();
            for (int i = 0; i < limit; i++)
            {
                if (!c.moveToNext()) // no more records
                    break;
                long id = c.getLong(0);
                ids.add(id);
            }
            final long[] retval = new long[ids.size()];
            for (int i = 0; i < retval.length; i++)
            {
                retval[i] = ids.get(i);
            }
            return retval;
        }

    } // end function


    public Cursor queryOrdered(int limit, boolean summary)
    {
        String[] colums;
        if(summary)
            colums = previewColumns;
        else
            colums = columns;

        // Unread rows come first, sorted by readOrder. Read rows follow with the most recently
        // read first, because sorting by -readAt ascending walks readAt in descending order. id
        // breaks ties.
        return database.query("ReadQueue", colums, null, null, null, null, "(CASE WHEN readAt is null THEN 0 ELSE 1 END), (CASE WHEN readAt is null THEN readOrder ELSE -readAt END), id", Long.toString(limit));

    } // end function


    /**
     * Returns at most one row, since id is matched exactly; the cursor is empty when the id is
     * absent.
     */
    public Cursor queryById(long id)
    {
        return database.query("ReadQueue", columns, "id=?", new String[]{Long.toString(id)}, null, null, "id", Long.toString(1));

    } // end function

} // end class
