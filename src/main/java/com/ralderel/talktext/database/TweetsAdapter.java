/*
 * Shows tweet-queue rows in a list, binding each through a TweetRowHolder. The holder receives the
 * row's item, the shared tweetsById map, the position, the creation time and the row count.
 * loadTweets fills the map from the whole cursor and clearTweets empties it, and each invalidates
 * the list so rows rebind. Unlike the read-queue adapter there is no empty view to toggle. The
 * theme colors go into static fields that each new instance overwrites.
 */
package com.ralderel.talktext.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.cafedroid.ui.util.ThemeResolver;

public class TweetsAdapter extends CursorAdapter {
    private static final String TAG = "d";
    private static final Logger2 LOG = Logger2.getLogger(TweetsAdapter.class);

    /**
     * Public and static, separate from QueueAdapter's fields, and overwritten by each
     * TweetsAdapter constructor with its activity's theme colors.
     */
    public static volatile int colorSelected, colorNormal, colorUnread;

    private final Object lock = new Object();
    private final Activity activity;
    /**
     * LongSparseArray keeps its keys sorted, so getTweetIds returns ids in ascending order and
     * getTweets returns items in the same order, with index i matching in both.
     */
    private LongSparseArray<TweetQueueItem> tweetsById = new LongSparseArray<TweetQueueItem>();

    public TweetsAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor, false);
        this.activity = activity;

        final ThemeResolver themeResolver = new ThemeResolver(activity);
        colorNormal = themeResolver.resolveThemeData(R.attr.color_body_normal, true);
        colorSelected = themeResolver.resolveThemeData(R.attr.color_body_selected, true);
        colorUnread = themeResolver.resolveThemeData(R.attr.color_body_unread, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View myView = inflater.inflate(R.layout.tweets_item, null);
        final TweetQueueItem tweetQueueItem = TweetQueueDao.fromCursor(cursor);
        // The item's createdAt is passed to the holder as its own argument, next to the item
        // itself.
        bindTweet(myView, tweetQueueItem, cursor.getPosition(), tweetQueueItem.createdAt, cursor.getCount());
        return myView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TweetQueueItem tweetQueueItem = TweetQueueDao.fromCursor(cursor);
        bindTweet(view, tweetQueueItem, cursor.getPosition(), tweetQueueItem.createdAt, cursor.getCount());
    }

    private void bindTweet(View view, TweetQueueItem item,
                           int position, org.joda.time.DateTime dateTime, int count) {
        TweetRowHolder tweetRowHolder = new TweetRowHolder(view, item, tweetsById, position,
                dateTime, count);
        tweetRowHolder.updateView();
        tweetRowHolder.bind();
    }

    public void loadTweets() {
        final Cursor cursor = this.getCursor();
        // Items with an id already in the map are replaced and others stay, since the map is not
        // cleared first; the cursor is left past its last row.
        for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
            final TweetQueueItem tweetQueueItem = TweetQueueDao.fromCursor(cursor);
            this.tweetsById.put(tweetQueueItem.id, tweetQueueItem);
        }
        this.notifyDataSetInvalidated();
    }

    public long[] getTweetIds() {
        final long[] ids = new long[tweetsById.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tweetsById.keyAt(i);
        }
        return ids;
    }

    public TweetQueueItem[] getTweets() {
        final TweetQueueItem[] items = new TweetQueueItem[tweetsById.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = tweetsById.valueAt(i);
        }
        return items;
    }

    public void clearTweets() {
        // Clearing and then invalidating makes every row rebind against the empty map.
        this.tweetsById.clear();
        this.notifyDataSetInvalidated();
    }

    /**
     * Returns the position of the first row whose tweetedAt is set, otherwise 0. An
     * IllegalStateException from the cursor is logged and reported, and it also gives 0. The
     * cursor is left moved.
     */
    public int findFirstUnread() {
        try {
            final Cursor cursor = this.getCursor();
            boolean moved = cursor.moveToFirst();
            int position = 0;
            while (moved) {
                TweetQueueItem tweetQueueItem = TweetQueueDao.fromCursor(cursor);
                // Example: rows with tweetedAt null, then set, give position 1.
                if (tweetQueueItem.tweetedAt != null) return position;
                moved = cursor.moveToNext();
                position++;
            }
        } catch (IllegalStateException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            Telemetry.getCrashReporter().report(ex);
        }
        return 0;
    }

}
