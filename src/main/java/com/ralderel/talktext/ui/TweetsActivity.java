/*
 * Shows the stored tweet queue as a list and lets the user act on it. The toolbar can select all
 * tweets, select none, or scroll to the first unread one. The bottom buttons copy the selected
 * tweets' titles and URLs into the app's reading queue, at the front or the back, or delete the
 * selected tweets. The player buttons forward each tap to the shared App.player and send an
 * analytics event. onCreate sets things up in a fixed order: it creates the queue helper, binds
 * the views, wires the listeners, finishes any older instance held in the static slot, and then
 * binds a fresh adapter.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.progress.ProgressController;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;
import com.ralderel.talktext.database.TweetQueueHelper;
import com.ralderel.talktext.database.TweetQueueItem;
import com.ralderel.talktext.database.TweetsAdapter;

import java.util.concurrent.atomic.AtomicReference;

public class TweetsActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener
{
    private static final String TAG = "TweetsActivity";
    private static final Logger2 LOG = Logger2.getLogger(TweetsActivity.class);

    /**
     * Holds the instance that is alive now. onCreate swaps in the new instance, and onDestroy
     * empties the slot only if it still holds the one being destroyed.
     */
    private static final AtomicReference<TweetsActivity> currentActivity = new AtomicReference<TweetsActivity>(null);

    /**
     * Public and static, and replaced by each new instance in onCreate, so after that it refers to
     * the helper created by the newest screen.
     */
    public static volatile TweetQueueHelper tweetQueue;

    /**
     * Replaced on each bindAdapter call. Selection, queueing, removal and the menu actions all
     * work on whichever adapter is current.
     */
    private volatile TweetsAdapter tweetsAdapter;
    ListView list;

    /**
     * Takes the App.textStyle reference at construction. A later reassignment of App.textStyle is
     * not seen here.
     */
    volatile TextStyle textStyle = App.textStyle;

    /*********************
     * LAYOUT VARS
     *********************/
    protected ProgressController titleBar = null;

    LinearLayout queueLayout;
    ImageView queueLock;
    ImageView queueAddFirst;
    ImageView queueAddLast;
    ImageView queueRemove;
    ImageView libraryRemove;

    LinearLayout playerLayout;
    ImageButton playerLoop = null;
    ImageButton playerGetWebStart = null;
    ImageButton playerGetWebStop = null;
    ImageButton playerNextText = null;
    ImageButton playerStop = null;
    ImageButton playerPlay = null;
    ImageButton playerPause = null;
    ImageButton playerResume = null;

    /*********************
     * LIFECYCLE EVENTS
     *********************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.TweetsActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tweets_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar set on the line above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Actions that should appear in the toolbar
        toolbar.setOnMenuItemClickListener(this);

        // Must be created before bindAdapter, which builds the adapter from it.
        tweetQueue = new TweetQueueHelper(this);

        initHelpers();

        // Views must be bound before the listeners and the adapter, since both read the fields set
        // in bindViews. Running setupListeners first would call methods on null fields.
        bindViews();
        setupListeners();

        {
            // only one instance of this activity is kept alive
            Activity oldValue = currentActivity.getAndSet(this);

            if (oldValue != null)
            {
                oldValue.finish();
            }
        }

        // Binding comes last, after the view lookup that sets list.
        bindAdapter();
    }

    /**
     * Each call builds a new adapter, and tweetsAdapter and the list always share that same instance.
     */
    private void bindAdapter()
    {
        TweetsAdapter adapter = tweetQueue.createAdapter(this, false);
        tweetsAdapter = adapter;
        list.setAdapter(adapter);
    }

    protected void bindViews()
    {
        list = (ListView) findViewById(android.R.id.list);
        titleBar = TitleBarStyles.create(this.mainHandler, this,
            R.id.mainLayout,
            R.id.queue_layout,
            TitleBarStyles.Mode.BAR_TEXT,
            TitleBarStyles.Size.MED);

        queueLayout = (LinearLayout) findViewById(R.id.queue_layout);

        queueLock = (ImageView) findViewById(R.id.queue_lock);
        libraryRemove = (ImageView) findViewById(R.id.library_remove);

        queueRemove = (ImageView) findViewById(R.id.queue_remove);
        queueAddLast= (ImageView) findViewById(R.id.queue_add_last);
        queueAddFirst = (ImageView) findViewById(R.id.queue_add_first);

        playerLayout = (LinearLayout)findViewById(R.id.player_layout);
        playerLoop = (ImageButton) findViewById(R.id.player_loop);
        playerGetWebStart = (ImageButton) findViewById(R.id.player_get_web_start);
        playerGetWebStop = (ImageButton) findViewById(R.id.player_get_web_stop);
        playerNextText = (ImageButton) findViewById(R.id.player_next_text);
        playerStop = (ImageButton) findViewById(R.id.player_stop);
        playerPlay = (ImageButton) findViewById(R.id.player_play);
        playerPause = (ImageButton) findViewById(R.id.player_pause);
        playerResume = (ImageButton) findViewById(R.id.player_resume);
    }

    /**
     * The selection bar puts the selected tweets' pages into the reading queue, at its front or
     * back, or removes the selected tweets from the list; the player bar drives the player.
     */
    protected void setupListeners()
    {
        // The two add buttons differ only in the toFront flag passed to queueSelected.
        queueAddFirst.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { queueSelected(true); analytics.event("tweets", "button", "addFirst").send(); }
        });

        queueAddLast.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { queueSelected(false); analytics.event("tweets", "button", "addLast").send(); }
        });

        libraryRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { removeSelected(); analytics.event("tweets", "button", "remove").send(); }
        });

        // The player buttons only forward to App.player. Nothing on this screen is updated here.
        playerLoop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.toggleLoopMode(); analytics.event("tweets", "button", "playerLoop").send(); }
        });

        playerGetWebStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.startQueue(); analytics.event("tweets", "button", "playerGetWebStart").send(); }
        });

        playerGetWebStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.clearQueue(); analytics.event("tweets", "button", "playerGetWebStop").send(); }
        });

        playerNextText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.forward(); analytics.event("tweets", "button", "playerNextText").send(); }
        });

        playerStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.stop(); analytics.event("tweets", "button", "playerStop").send(); }
        });

        playerPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.playTrack(); analytics.event("tweets", "button", "playerPlay").send(); }
        });

        playerPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.pause(); analytics.event("tweets", "button", "playerPause").send(); }
        });

        playerResume.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { App.player.resume(); analytics.event("tweets", "button", "playerResume").send(); }
        });
    }

    /**
     * Adds each tweet returned by the adapter to App.database, using its title and URL and the
     * same toFront flag for every one. It then clears the adapter's tweets with the same call the
     * select-none action uses.
     */
    private void queueSelected(boolean toFront)
    {
        for (TweetQueueItem item : tweetsAdapter.getTweets())
        {
            App.database.addItem(item.title, item.url, toFront);
        }
        tweetsAdapter.clearTweets();
    }

    /**
     * Deletes the adapter's tweet ids from the stored queue, then builds a new adapter from that
     * queue, so the list no longer shows the deleted rows.
     */
    private void removeSelected()
    {
        tweetQueue.deleteTweets(tweetsAdapter.getTweetIds());
        bindAdapter();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent");

        super.onNewIntent(intent);

        // Stores the new intent so that later getIntent calls return it. A null intent is skipped,
        // and the earlier one stays.
        if (intent != null)
        {
            setIntent(intent);
        }
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.TweetsActivity");
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.TweetsActivity");
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // clears the slot only if it still points here, not at a newer screen
        currentActivity.compareAndSet(this, null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.queue_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Becomes true only for the three ids handled below. Any other menu item returns false,
        // which reports the click as not handled.
        boolean disparar= false;

        int id = item.getItemId();

        {
            if(id == R.id.action_select_all)
            {
                // Select all is done by loading the tweets into the adapter's set.
                tweetsAdapter.loadTweets();
                disparar = true;
                analytics.event("tweets", "action", "select_all")
                    .send();
            }
            else if(id == R.id.action_select_none)
            {
                tweetsAdapter.clearTweets();
                disparar = true;
                analytics.event("tweets", "action", "select_none")
                    .send();
            }
            else if(id == R.id.action_frontier)
            {
                // The adapter's index is passed straight to the list as a scroll position.
                int newIndex= tweetsAdapter.findFirstUnread();
                list.smoothScrollToPosition(newIndex);
                disparar= true;
                analytics.event("tweets", "action", "frontier")
                    .send();
            }
        }

        return disparar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
