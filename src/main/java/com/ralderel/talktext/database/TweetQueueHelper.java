/*
 * Thin layer over TweetQueueDao for the tweet list. It builds the adapter's cursor and deletes
 * selected tweets in one transaction, notifying BackupManager after the commit. On failure
 * deleteTweets ends the transaction and logs the error without rethrowing.
 */
package com.ralderel.talktext.database;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralderel.cafecore.hash.Hasher;
import com.ralderel.cafecore.logging.Logger2;

public class TweetQueueHelper
{
    private static final String TAG = "n";
    private static final Logger2 log = Logger2.getLogger(TweetQueueHelper.class);
    private static final Hasher md5Hasher = new Hasher("MD5", "UTF-8");

    private final BackupManager backupManager;

    private final AppDbHelper database;

    private volatile int limit = Integer.MAX_VALUE;

    /**
     * Holds the adapter most recently built by createAdapter.
     */
    private volatile TweetsAdapter adapter = null;

    public TweetQueueHelper(Context context)
    {
        super();

        database = AppDbHelper.getInstance(context);
        backupManager = new BackupManager(context);

    } // end constructor


    /**
     * Fetches every row from id 0 up, newest first, capped at 20000; the cursor is handed to
     * TweetsAdapter.
     */
    Cursor queryRows(boolean queueOrder)
    {
        final int limit = 20000;
        final long idFrom = 0;
        final TweetQueueDao dao = database.getTweetDao();

        Cursor c;
        c = dao.queryFrom(idFrom, limit);
        return c;

    } // end function


    public void deleteTweets(long... ids)
    {
        TweetQueueDao dao = database.getTweetDao();
        dao.beginTransaction();
        try {
            for(long id: ids)
                dao.delete(id);
            dao.commitTransaction();
            backupManager.dataChanged();
        } catch (Exception e) {
            dao.endTransaction();
            Log.v(TAG,"rollback " + e);
        }
    }

    public TweetsAdapter createAdapter(Activity activity, boolean queueOrder)
    {
        adapter =  new TweetsAdapter(activity, queryRows(queueOrder));
        return adapter;
    }

} // end class
