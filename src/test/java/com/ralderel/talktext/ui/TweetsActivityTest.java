package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.TweetQueueDao;
import com.ralderel.talktext.database.TweetQueueItem;
import com.ralderel.talktext.database.TweetsAdapter;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class TweetsActivityTest
{
    @Test
    public void listShowsSentAndPendingTweetsAndActsOnTheSelection()
    {
        TweetQueueDao dao = AppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getTweetDao();
        long sent = dao.insert(new TweetQueueItem(0L, DateTime.now(), "https://example.com/sent", "Sent story", null, 0L));
        dao.markTweeted(sent, DateTime.now(), 7L);
        dao.insert(new TweetQueueItem(0L, DateTime.now(), "https://example.com/pending", "Pending story", null, 0L));

        TweetsActivity screen = Robolectric.setupActivity(TweetsActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        TweetsAdapter adapter = (TweetsAdapter) list.getAdapter();
        // Newest first: the pending tweet, then the sent one, marked as tweeted.
        assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.tweeted).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.tweeted).getVisibility());
        assertEquals(1, adapter.findFirstUnread());

        screen.onMenuItemClick(new RoboMenuItem(R.id.action_select_all));
        assertEquals(adapter.getCount(), adapter.getTweetIds().length);
        screen.onMenuItemClick(new RoboMenuItem(R.id.action_select_none));
        assertEquals(0, adapter.getTweetIds().length);

        // The selected pages go to the front of the reading queue; then the tweets are removed.
        screen.onMenuItemClick(new RoboMenuItem(R.id.action_select_all));
        int queued = App.database.unreadIds().length;
        screen.findViewById(R.id.queue_add_first).performClick();
        assertEquals(queued + adapter.getCount(), App.database.unreadIds().length);
        screen.onMenuItemClick(new RoboMenuItem(R.id.action_select_all));
        screen.findViewById(R.id.library_remove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, dao.countPending() + dao.countTweeted());
    }
}
