/*
 * Fills one tweet list row from a TweetQueueItem. The constructor shapes the title and the url
 * into display text, and shows the one-based position and the given timestamp relative to now.
 * bind attaches a click listener that toggles the item in a selection array shared with the
 * adapter. updateView recolors the row and shows the tweeted icon.
 */
package com.ralderel.talktext.database;

import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafecore.time.DateUtils;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;

import org.joda.time.DateTime;

import java.util.Locale;

class TweetRowHolder
{
    private static final Logger2 log = Logger2.getLogger(TweetRowHolder.class);

    private final View root;
    private final ImageView tweetedIcon;

    private final TweetQueueItem item;

    private final LongSparseArray<TweetQueueItem> selected;


    public TweetRowHolder(View root, TweetQueueItem item, LongSparseArray<TweetQueueItem> selected, int currentItem, DateTime timestamp, int queueSize)
    {
        this.root = root;


        this.tweetedIcon = (ImageView) root.findViewById(R.id.tweeted);
        TextView titleView = (TextView) root.findViewById(R.id.title);
        TextView bodyView = (TextView) root.findViewById(R.id.body);
        TextView rtwView = (TextView) root.findViewById(R.id.rtw);
        TextView favView = (TextView) root.findViewById(R.id.fav);
        TextView orderView = (TextView) root.findViewById(R.id.order);
        TextView timestampView = (TextView) root.findViewById(R.id.timestamp);

        this.item = item;

        this.selected = selected;

        // Uses the same shaping as the read queue head: cut at 280, normalize, collapse all
        // whitespace to single spaces, then cut to 140 with an ellipsis.
        String title = item.title.trim();
        title = IntParser.truncate(title, 280, "");
        title = IntParser.normalize(title, true).trim();
        title = title.replaceAll("\\s+", " ");
        title = IntParser.truncate(title, 140, IntParser.ELLIPSIS);

        // The body line shows the url, shaped like a multi-line body and limited to 180 with at
        // most 3 lines.
        String body = item.url.trim();
        body = IntParser.truncate(body, 280, "");
        body = IntParser.normalize(body, true).trim();
        body = body.replaceAll("[ \t]+", " ");
        body = body.replaceAll("\n+", "\n");
        body = IntParser.trimLines(body);
        body = IntParser.truncateLines(body, 180, IntParser.ELLIPSIS, 3);


        titleView.setText(title);
        bodyView.setText(body);
        // Retweet and favorite counts are shown as fixed 0 values.
        rtwView.setText(Long.toString(0));
        favView.setText(Long.toString(0));
        orderView.setText((currentItem + 1) + "/" + queueSize);
        // timestamp comes from the caller rather than the item, and is shown relative to the
        // current time in the default locale.
        timestampView.setText(DateUtils.relativeTime(timestamp, DateTime.now(), Locale.getDefault()));


        TextStyle style = App.textStyle;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize);
    }


    public void bind()
    {
        root.setOnClickListener(clickListener);

    } // end function


    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Toggles membership: a present entry is removed and an absent one is added.
            if (selected.get(item.id) != null)
                selected.remove(item.id);
            else
                selected.put(item.id, item);

            updateView();
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            App.player.playById(item.id);
            return true;
        }
    };


    public void updateView()
    {
        boolean isSelected = selected.get(item.id) != null;
        boolean isTweeted = item.tweetedAt != null;

        // Rows not yet tweeted get the unread color; selection takes priority over both states.
        int color = pickColor(isSelected, !isTweeted);

        tweetedIcon.setVisibility(isTweeted ? View.VISIBLE : View.INVISIBLE);

        root.setBackgroundColor(color);

    } // end function


    private int pickColor(boolean isSelected, boolean isUnread)
    {
        int color;
        if(isSelected)
            color = TweetsAdapter.colorSelected;
        else
            color = isUnread? TweetsAdapter.colorUnread : TweetsAdapter.colorNormal;
        return color;

    } // end function

} // end class
