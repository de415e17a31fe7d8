/*
 * Binds one ReadQueueItem to a list row view. The constructor finds the child views, shortens the
 * head and body text, and sets the count, the position and the text size from App.textStyle. bind
 * attaches click and long-click listeners. A click toggles the item in a selection map shared with
 * the adapter, and updateView then recolors the row and switches the normal and selection bars.
 * Every row is given the same bars, so whichever row updates last sets their visibility from the
 * current selection size.
 */
package com.ralderel.talktext.database;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;

import java.util.HashMap;

class ReadQueueRowHolder
{

    private static final Logger2 log = Logger2.getLogger(ReadQueueRowHolder.class);

    private final View root;
    private final ImageView queueInIcon;
    private final ImageView linkIcon;
    private final ImageView lockIcon;
    private final TextView headView;
    private final TextView urlView;
    private final TextView bodyView;
    private final TextView countView;
    private final TextView orderView;
    private final LinearLayout normalBar;
    private final LinearLayout selectionBar;

    private final ReadQueueItem item;

    /**
     * Keyed by itemId and shared among rows; its size decides which bar is shown.
     */
    private final HashMap<Long, ReadQueueItem> selected;


    public ReadQueueRowHolder(View root, LinearLayout normalBar, LinearLayout selectionBar, ReadQueueItem item, HashMap<Long, ReadQueueItem> selected, int currentItem, int queueSize)
    {
        this.root = root;

        this.normalBar = normalBar;
        this.selectionBar = selectionBar;

        this.queueInIcon = (ImageView) root.findViewById(R.id.queue_in);
        this.linkIcon = (ImageView) root.findViewById(R.id.link);
        this.lockIcon = (ImageView) root.findViewById(R.id.lock);
        this.headView = (TextView) root.findViewById(R.id.head);
        this.urlView = (TextView) root.findViewById(R.id.url);
        this.bodyView = (TextView) root.findViewById(R.id.body);
        this.countView = (TextView) root.findViewById(R.id.count);
        this.orderView = (TextView) root.findViewById(R.id.order);

        this.item = item;

        this.selected = selected;

        // The head is cut at 280 before normalizing. All whitespace runs, newlines included, then
        // collapse to single spaces so the head shows as one line, and a final cut at 140 adds an
        // ellipsis.
        String head = item.head.trim();
        head = IntParser.truncate(head, 280, "");
        head = IntParser.normalize(head, true).trim();
        head = head.replaceAll("\\s+", " ");
        head = IntParser.truncate(head, 140, IntParser.ELLIPSIS);

        String body = item.body.trim();
        body = IntParser.truncate(body, 280, "");
        body = IntParser.normalize(body, true).trim();
        // Unlike the head, the body keeps its line breaks. Runs of spaces and tabs become one
        // space and runs of newlines become one newline, and then the body is limited to 180 with
        // at most 3 lines.
        body = body.replaceAll("[ \t]+", " ");
        body = body.replaceAll("\n+", "\n");
        body = IntParser.trimLines(body);
        body = IntParser.truncateLines(body, 180, IntParser.ELLIPSIS, 3);

        boolean hasUrl = !IntParser.isEmpty(item.url);

        headView.setText(head);
        urlView.setText(hasUrl ? item.url : "");
        urlView.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        bodyView.setText(body);
        countView.setText(Long.toString(item.readCount));
        // The position is one-based: currentItem 0 in a queue of 12 shows 1/12.
        orderView.setText((currentItem + 1) + "/" + queueSize);

        TextStyle style = App.textStyle;
        headView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);
    }


    /**
     * Listeners are not set in the constructor; bind must be called for the row to react to taps.
     */
    public void bind()
    {
        root.setOnClickListener(clickListener);
        root.setOnLongClickListener(longClickListener);

    } // end function


    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // put returns the previous mapping, so a non-null result means the item was already
            // selected, and it is removed again; the result is a toggle.
            if (selected.put(item.itemId, item) != null)
                selected.remove(item.itemId);
            updateView();
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // Returning true consumes the long press, so the click listener's selection toggle
            // does not also run.
            App.player.playById(item.itemId);
            return true;
        }
    };


    public void updateView()
    {
        boolean isSelected = selected.containsKey(item.itemId);
        boolean isUnread = item.readAt == null;
        boolean hasUrl = item.url != null;
        // An empty selection means normal mode: the normal bar shows and the selection bar is
        // hidden.
        boolean normalMode = selected.size() == 0;

        int color = pickColor(isSelected, isUnread);

        queueInIcon.setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);
        linkIcon.setVisibility(hasUrl ? View.VISIBLE : View.INVISIBLE);
        lockIcon.setVisibility(item.keep ? View.VISIBLE : View.INVISIBLE);
        normalBar.setVisibility(normalMode ? View.VISIBLE : View.GONE);
        selectionBar.setVisibility(normalMode ? View.GONE : View.VISIBLE);

        root.setBackgroundColor(color);

    } // end function


    /**
     * Selection takes priority over read state; otherwise unread rows get QueueAdapter.colorUnread
     * and read rows get colorNormal.
     */
    private int pickColor(boolean isSelected, boolean isUnread)
    {
        int color;
        if(isSelected)
            color = QueueAdapter.colorSelected;
        else
            color = isUnread? QueueAdapter.colorUnread : QueueAdapter.colorNormal;
        return color;

    } // end function

} // end class
