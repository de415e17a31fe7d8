/*
 * Gives the read queue its write and read operations on top of ReadQueueDao, which it gets from
 * the shared AppDbHelper. Each write method opens a DAO transaction and applies one statement per
 * id. It then commits and tells Android's BackupManager that the data changed; on any exception it
 * ends the transaction, logs and returns without rethrowing. Read methods return single items, id
 * arrays or a cursor that createAdapter hands to a QueueAdapter. exportDatabase and importDatabase
 * move a gzipped copy of the whole database to and from a NetworkConditionBase store, and the
 * import overwrites three tables.
 */
package com.ralderel.talktext.database;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.cafecore.hash.Hasher;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.logging.Tracer;
import com.ralderel.cafecore.net.condition.NetworkConditionBase;
import com.ralderel.cafecore.util2.StringJoiner;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class QueueHelper
{
    private static final String TAG = "j";
    private static final Logger2 log = Logger2.getLogger(QueueHelper.class);
    private static final Hasher md5Hasher = new Hasher("MD5", "UTF-8");
    private static final Tracer tracer = Tracer.getInstance();

    private final BackupManager backupManager;

    private final AppDbHelper database;

    /**
     * Upper bound on read rows kept after marking read. The default, Integer.MAX_VALUE, makes
     * applyActions skip trimming. It is volatile so that a value set on one thread is seen by the
     * thread running applyActions.
     */
    private volatile int limit = Integer.MAX_VALUE;

    /**
     * Holds the adapter most recently built by createAdapter; each call replaces it.
     */
    private volatile QueueAdapter adapter = null;

    public QueueHelper(Context context)
    {
        super();
        tracer.trace("QueueHelper.<init>.0");

        database = AppDbHelper.getInstance(context);
        backupManager = new BackupManager(context);
        tracer.trace("QueueHelper.<init>.1");

    } // end constructor


    public void setLimit(int limit)
    {
        this.limit = limit;
    }


    /**
     * Puts each id back into the unread queue, and toFront picks a negative order so the rows sort
     * ahead of normally queued ones (see ReadQueueDao.resetOrder). All ids share one transaction,
     * so an exception stops the loop and skips both commitTransaction and dataChanged.
     */
    public void resetOrder(boolean toFront, long... ids)
    {
        ReadQueueDao dao = database.getReadDao();

        dao.beginTransaction();

        try {

            for(long id: ids)
                dao.resetOrder(id, toFront);

            dao.commitTransaction();

            // Only reached after commitTransaction returns, so a backup is requested only for
            // changes that went through the commit call.
            backupManager.dataChanged();

        } catch (Exception e) {

            // The error is swallowed here: the caller gets no exception and no return value
            // telling it the update failed.
            dao.endTransaction();

            Log.v(TAG,"rollback " + e);

        } // end try

    }

    /**
     * Deletes rows by id in one transaction; an id that matches no row deletes nothing and raises
     * no error.
     */
    public void deleteItems(long... ids)
    {
        ReadQueueDao dao = database.getReadDao();

        dao.beginTransaction();

        try {

            for(long id: ids)
                dao.delete(id);

            dao.commitTransaction();

            backupManager.dataChanged();

        } catch (Exception e) {

            dao.endTransaction();

            Log.v(TAG,"rollback " + e);

        } // end try

    } // end function


    /**
     * Applies up to three changes to each id in one pass: it stamps readAt with the current time,
     * requeues the row at the back and raises readCount. Example: applyActions(true, false, true,
     * 7) sets readAt on row 7 and raises its readCount from 0 to 1, which makes the row eligible
     * for trimRead.
     */
    public void applyActions(boolean markRead, boolean resetOrder, boolean incrementCount, long... ids)
    {
        ReadQueueDao dao = database.getReadDao();

        dao.beginTransaction();

        try {

            for(long id: ids) {
                if(markRead) {
                    // The time is taken once per id, so ids in one call can get slightly different
                    // readAt values.
                    DateTime when = DateTime.now();
                    dao.markRead(id, when);
                }
                if(resetOrder)
                    dao.resetOrder(id, false);

                if(incrementCount)
                    dao.incrementReadCount(id);
            }
            // Trimming runs once after the loop, inside the same transaction. It only removes rows
            // with readCount>0, so rows marked read without incrementCount are kept.
            if(markRead && (limit < Integer.MAX_VALUE)) {
                dao.trimRead(limit);
            }
            dao.commitTransaction();

            backupManager.dataChanged();

        } catch (Exception e) {

            dao.endTransaction();

            Log.v(TAG,"rollback " + e);

        } // end try

    } // end function


    /**
     * Sets the keep flag on each id; rows with keep set are excluded from trimRead.
     */
    public void setKeep(boolean keep, long... ids)
    {
        ReadQueueDao dao = database.getReadDao();

        dao.beginTransaction();

        try {

            for(long id: ids)
                dao.setKeep(id, keep);

            dao.commitTransaction();

            backupManager.dataChanged();

        } catch (Exception e) {

            dao.endTransaction();

            Log.v(TAG,"rollback " + e);

        } // end try

    } // end function


    /**
     * Replaces head, body and url of one row and recomputes md5 from the new head and body, so the
     * hash matches the stored text.
     */
    public void updateItem(long id, String head, String body, String url)
    {
        ReadQueueDao dao = database.getReadDao();

        dao.beginTransaction();

        try {

            dao.updateContent(id, head, body, md5Hasher.digest(head, body), url);

            dao.commitTransaction();

            backupManager.dataChanged();

        } catch (Exception e) {

            dao.endTransaction();

            Log.v(TAG,"rollback " + e);

        } // end try

    } // end function


    /**
     * Returns the first unread row with its full body, or null when no row is unread. queueOrder
     * is passed as the DAO's md5Order flag, so true sorts by md5 then id, and false sorts by
     * readOrder then id.
     */
    public ReadQueueItem firstItem(boolean queueOrder)
    {
        ReadQueueItem item = null;
        final int limit = 1;
        final boolean summary = false;
        try(Cursor c = database.getReadDao().queryQueue(limit, summary, queueOrder))
        {
            if (c.moveToFirst())
                item = ReadQueueDao.fromCursor(c);

            return item;
        }

    } // end function


    /**
     * Looks up one row by primary key with its full body and returns null when the id is absent.
     * try-with-resources closes the cursor once the item has been built from it.
     */
    public ReadQueueItem findItem(long id)
    {
        ReadQueueItem item = null;
        try(Cursor c = database.getReadDao().queryById(id))
        {
            if (c.moveToFirst())
                item = ReadQueueDao.fromCursor(c);

            return item;
        }

    } // end function


    public boolean loadOnNetwork(String url, NetworkConditionBase networkCondition)
    {
        // always reports false
        return false;
    }

    /**
     * Returns the new row id, or -1 when the insert throws. The md5 is derived from head and body
     * before the transaction opens.
     */
    public long addItem(String head, String body, boolean toFront)
    {
        // compute md5 for the message
        final String md5 = md5Hasher.digest(head, body);

        // insert a message in the database
        ReadQueueDao dao = database.getReadDao();
        dao.beginTransaction();
        try {
            long id = dao.insert(head, body, md5, toFront);
            dao.commitTransaction();

            backupManager.dataChanged();

            return id;
        } catch (Exception e) {
            dao.endTransaction();
            Log.v(TAG,"rollback " + e);
            return -1;
        }
    } // end function


    /**
     * Builds the cursor for the list view, capped at 20000 rows and using the preview columns with
     * a shortened body. queueOrder true lists only unread rows by readOrder; false lists every
     * row, unread first (see ReadQueueDao.queryOrdered). The cursor is not closed here; it is
     * handed to QueueAdapter.
     */
    Cursor queryItems(boolean queueOrder)
    {
        final boolean generatePreview = true;
        final ReadQueueDao dao = database.getReadDao();

        Cursor c;
        if (queueOrder)
            c = dao.queryQueue(20000, generatePreview, false);
        else
            c = dao.queryOrdered(20000, generatePreview);

        return c;

    } // end function


    public QueueAdapter createAdapter(Activity activity, ListView listView, LinearLayout normalBar, LinearLayout selectionBar, boolean queueOrder)
    {
        adapter =  new QueueAdapter(activity, listView, normalBar, selectionBar, queryItems(queueOrder));
        return adapter;
    }

    /**
     * Returns the ids of unread rows that have no url, in queue order, at most 20000 of them.
     */
    public long[] unreadIds()
    {
        final ReadQueueDao dao = database.getReadDao();
        final long[] ids = dao.unreadIds(20000);
        return ids;

    } // end function

    /**
     * Writes a gzipped copy of the whole database to a path of the backup storage.
     */
    public void exportDatabase(String file, NetworkConditionBase storage) throws IOException
    {
        // VACUUM INTO writes a compacted copy of the live database to the given path. SQLite
        // requires that target to be absent or empty, which is why any leftover copy is deleted
        // first.
        SQLiteDatabase db = database.getWritableDatabase();
        File copy = new File(db.getPath() + ".export");
        copy.delete();
        try
        {
            db.execSQL("vacuum into ?", new Object[]{copy.getPath()});
            // Reads the whole copy into memory, gzips it and writes it under the given name. The
            // finally block removes the temporary file whether this succeeds or throws.
            storage.write(file, StringJoiner.gzip(Files.readAllBytes(copy.toPath())));
        }
        finally
        {
            copy.delete();
        }
    }

    /**
     * Replaces the queue, tweets and dictionary with those of a database that exportDatabase wrote.
     */
    public void importDatabase(String file, NetworkConditionBase storage) throws IOException
    {
        // The gunzipped backup is written to a side file next to the live database and attached as
        // schema backup. ATTACH and DETACH run outside the transaction because SQLite rejects both
        // inside one.
        SQLiteDatabase db = database.getWritableDatabase();
        File copy = new File(db.getPath() + ".import");
        try (FileOutputStream out = new FileOutputStream(copy))
        {
            out.write(StringJoiner.gunzip(storage.read(file)));
        }
        db.execSQL("attach database ? as backup", new Object[]{copy.getPath()});
        try
        {
            db.beginTransaction();
            try
            {
                // Each table is emptied and then refilled with select *, so the backup tables need
                // the same columns in the same order as main. Example: a ReadQueue with 3 rows and
                // a backup with 5 rows ends with exactly the 5 backup rows.
                for (String table : new String[]{"ReadQueue", "TweetQueue", "Dictionary"})
                {
                    db.execSQL("delete from main." + table);
                    db.execSQL("insert into main." + table + " select * from backup." + table);
                }
                // Without this mark endTransaction rolls back, so a failure on any of the three
                // tables leaves all of them as they were.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            // A backup is requested only after the import transaction has ended without an
            // exception.
            backupManager.dataChanged();
        }
        finally
        {
            db.execSQL("detach database backup");
            copy.delete();
        }
    }

} // end class
