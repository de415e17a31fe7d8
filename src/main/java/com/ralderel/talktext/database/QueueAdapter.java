/*
 * Shows read-queue rows in a list. Each bind wraps the row in a ReadQueueRowHolder, which gets the
 * shared itemsById map, the empty and content layouts, and the row's position and count. loadItems
 * fills itemsById from the whole cursor and clearItems empties it. Both then invalidate the list
 * and switch between the empty layout and the content layout according to the map's size. The
 * theme colors go into static fields, so every new adapter overwrites them.
 */
package com.ralderel.talktext.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.ui.util.ThemeResolver;

import java.util.HashMap;

public class QueueAdapter extends CursorAdapter {
    private static final Logger2 LOG = Logger2.getLogger(QueueAdapter.class);
    private static final String TAG = "c";

    /**
     * Public and static, so each QueueAdapter constructor overwrites all three with the colors
     * from its own activity's theme.
     */
    public static volatile int colorSelected, colorNormal, colorUnread;

    private final Object lock = new Object();

    private final Activity activity;
    private final ListView listView;
    /**
     * Keyed by itemId, so a repeated id replaces the earlier item. HashMap order is not defined,
     * so getItemIds and getItems come back in no set order.
     */
    private final HashMap<Long, ReadQueueItem> itemsById = new HashMap();

    private final LinearLayout emptyView;
    private final LinearLayout contentView;
    private final String packageName;

    private volatile ReadQueueItem currentItem = null;

    public QueueAdapter(Activity activity, ListView listView, LinearLayout emptyView, LinearLayout contentView, Cursor cursor) {
        super(activity, cursor, false);
        this.activity = activity;
        this.listView = listView;

        this.packageName = activity.getPackageName();
        this.emptyView = emptyView;
        this.contentView = contentView;
        // Called while the map is still empty, so the empty layout shows until loadItems runs,
        // whatever the cursor holds.
        updateEmptyState();

        final ThemeResolver themeResolver = new ThemeResolver(activity);
        colorNormal = themeResolver.resolveThemeData(R.attr.color_body_normal, true);
        colorSelected = themeResolver.resolveThemeData(R.attr.color_body_selected, true);
        colorUnread = themeResolver.resolveThemeData(R.attr.color_body_unread, true);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View myView = inflater.inflate(R.layout.queue_item, null);
        final ReadQueueItem item = ReadQueueDao.fromCursor(cursor);

        bindQueueItem(myView, context, item, cursor.getPosition(), cursor.getCount());
        return myView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ReadQueueItem item = ReadQueueDao.fromCursor(cursor);
        bindQueueItem(view, context, item, cursor.getPosition(), cursor.getCount());
    }

    void bindQueueItem(View view, Context context, ReadQueueItem readQueueItem, int position, int count) {
        ReadQueueRowHolder readQueueRowHolder = new ReadQueueRowHolder(view, emptyView, contentView, readQueueItem,
                itemsById, position, count);
        readQueueRowHolder.updateView();
        readQueueRowHolder.bind();
        // Holds the last row bound, which is whichever row the list drew most recently, not a
        // selected row.
        this.currentItem = readQueueItem;
    }

    private void updateEmptyState() {
        boolean empty = itemsById.size() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        contentView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public long[] getItemIds() {
        final long itemIdArray[] = new long[itemsById.size()];
        int idx = 0;
        for (long itemId : itemsById.keySet()) {
            itemIdArray[idx++] = itemId;
        }
        return itemIdArray;
    }

    public ReadQueueItem[] getItems() {
        final ReadQueueItem itemArray[] = new ReadQueueItem[itemsById.size()];
        itemsById.values().toArray(itemArray);
        return itemArray;
    }

    public void loadItems() {
        final Cursor cursor = this.getCursor();
        // The map is not cleared first: items with the same id are replaced and items missing from
        // the cursor stay. The cursor is left past its last row.
        for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
            final ReadQueueItem item = ReadQueueDao.fromCursor(cursor);
            this.itemsById.put(item.itemId, item);
        }
        // Invalidating makes the list rebind every row, so the holders see the updated map.
        this.notifyDataSetInvalidated();
        updateEmptyState();
    }

    public void clearItems() {
        this.itemsById.clear();
        this.notifyDataSetInvalidated();
        updateEmptyState();
    }

    /**
     * Example: rows with readAt null, null, set give 2. No read row also gives 0, the same as a
     * read first row, and the cursor is left moved.
     */
    public int findFirstRead() {
        final Cursor cursor = this.getCursor();
        boolean moved = cursor.moveToFirst();
        int position = 0;
        while (moved) {
            ReadQueueItem readQueueItem = ReadQueueDao.fromCursor(cursor);
            if (readQueueItem.readAt != null) return position;
            moved = cursor.moveToNext();
            position++;
        }
        return 0;
    }
}
