/*
 * Runs the reading-queue screen: a list of stored items with selection buttons, plus a row of
 * player controls. On launch, and on later intents, it adds shared text or a link to the database
 * and can also queue it for speech, depending on a settings snapshot. Each selection button sends
 * the adapter's item ids to one database operation, then calls refreshAdapter to rebuild the list
 * from the database. Player buttons forward to speechController; the play button goes to
 * App.player instead. onStateChanged posts each playback state through mainHandler to switch which
 * buttons are visible and enabled. The static current slot keeps one queue screen: a new one
 * finishes the previous one.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.talktext.App;
import com.ralderel.talktext.ShareMessage;
import com.ralderel.talktext.database.QueueAdapter;
import com.ralderel.talktext.database.ReadQueueItem;
import com.ralderel.talktext.speech.TalkPlayer.PlaybackState;
import com.ralderel.talktext.speech.SpeechSettings;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class QueueActivity extends TalkActivity
    implements Toolbar.OnMenuItemClickListener
{

    /**
     * None of the view work runs in the calling thread. It is all posted to mainHandler.
     */
    @Override
    public void onStateChanged(final PlaybackState state)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // show/hide web actions as apropiate
                playerGetWebStartButton.setVisibility(state.hasQueue?View.GONE:View.VISIBLE);
                playerGetWebStopButton.setVisibility(state.hasQueue?View.VISIBLE:View.GONE);

                // update speaker states
                playerPlayButton.setVisibility(state.isReady?View.VISIBLE:View.GONE);
                playerPauseButton.setVisibility(state.isPlaying?View.VISIBLE:View.GONE);
                playerResumeButton.setVisibility(state.isPaused?View.VISIBLE:View.GONE);

                logger.log(state.state.symbol);

                // must patch speaker actions
                if (adapter != null)
                {
                    // adapter stays null until refreshAdapter first runs at the end of onCreate.
                    // Until then this step is skipped. After that, both web buttons are enabled
                    // only when the list has at least one row.
                    final boolean hasText = adapter.getCount() > 0;

                    playerGetWebStartButton.setEnabled(hasText);
                    playerGetWebStopButton.setEnabled(hasText);
                }
                playerForwardButton.setEnabled(state.canForward);
                playerStopButton.setEnabled(state.canSkip);
                playerPauseButton.setEnabled(state.canRepeat);
                playerPlayButton.setEnabled(state.isIdle);
                // The loop button's icon and its spoken description both come from state.loopMode,
                // so they always match.
                playerLoopButton.setImageResource(state.loopMode.iconRes);
                playerLoopButton.setContentDescription(getString(state.loopMode.labelRes));
                playerPlayButton.setImageResource(state.icon);
            }
        });
    }

    private static final String TAG = "QueueActivity";
    private static final Logger2 LOG = Logger2.getLogger(QueueActivity.class);

    static final AtomicReference<QueueActivity> current = new AtomicReference<QueueActivity>(null);

    // list of buttons to remove or play the selected audios
    ImageView queueLockView;
    ImageView libraryRemoveView;
    ImageView queueRemoveView;
    ImageView queueAddLastView;
    ImageView queueAddFirstView;

    // layout to hide/show if there is something in the queue
    LinearLayout playerLayout, queueLayout;

    /**
     * Set to true in onCreate and read in onStart. On the first start after creation that does not
     * recreate the screen, the loop mode is pushed to speechController once.
     */
    private volatile boolean pendingPlaybackRestore = false;

    /**
     * Replaced on every refreshAdapter call. The selection buttons and menu actions always read
     * ids from the adapter that is current at that moment.
     */
    private volatile QueueAdapter adapter;

    ImageButton playerLoopButton = null;
    ImageButton playerGetWebStartButton = null;
    ImageButton playerGetWebStopButton = null;
    ImageButton playerForwardButton = null;
    ImageButton playerStopButton = null;
    ImageButton playerPlayButton = null;
    ImageButton playerPauseButton = null;
    ImageButton playerResumeButton = null;

    protected com.ralderel.cafedroid.progress.ProgressController mediaBar = null;

    ListView queueList = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.QueueActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity);
        setTitle(R.string.activity_queue);

        // setup the toolbar
        Toolbar tb = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        // support the back button in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tb.setOnMenuItemClickListener(this);

        // When handleViewIntent returns true, the screen closes and the return skips all later
        // setup. Helpers, views, listeners and the adapter are then never built for this instance.
        boolean viewIntent= handleViewIntent();
        if ( viewIntent )
        {
            finish();
            return;
        }

        initHelpers();
        initAds();
        // bindViews assigns the views and queueList that applyDisplaySettings, setupListeners
        // and refreshAdapter use, so it must come first.
        bindViews();
        pendingPlaybackRestore=true;

        // update settings according with the theme
        applyDisplaySettings();

        // this is the first run handler
        handleIntent();

        // listen for some events
        setupListeners();

        // finish the previous queue screen if any
        Activity prev = current.getAndSet(this);
        if ( prev != null )
            prev.finish();

        // start populate the list
        refreshAdapter();
    }

    private void refreshAdapter()
    {
        // link the speaker to the adapter
        adapter = database.createAdapter(this, queueList, playerLayout, queueLayout, false);

        queueList.setAdapter(adapter);
    }

    protected void bindViews()
    {
        // android.R.id.list is the platform's standard list id, so the layout's ListView must use
        // that id.
        queueList = (ListView)findViewById(android.R.id.list);
        // primaryTitleBar and mediaBar are built with identical arguments, and both attach to
        // mainLayout and queue_layout.
        primaryTitleBar = TitleBarStyles.create(mainHandler, this, R.id.mainLayout, R.id.queue_layout, TitleBarStyles.Mode.BAR_TEXT, TitleBarStyles.Size.MED);
        mediaBar    = TitleBarStyles.create(mainHandler, this, R.id.mainLayout, R.id.queue_layout, TitleBarStyles.Mode.BAR_TEXT, TitleBarStyles.Size.MED);
        // Only mediaBar observes the queue, not primaryTitleBar.
        speechController.addQueueObserver(mediaBar);
        queueLayout = (LinearLayout)findViewById(R.id.queue_layout);
        queueLockView = (ImageView)findViewById(R.id.queue_lock);
        libraryRemoveView = (ImageView)findViewById(R.id.library_remove);
        queueRemoveView = (ImageView)findViewById(R.id.queue_remove);
        queueAddLastView = (ImageView)findViewById(R.id.queue_add_last);
        queueAddFirstView = (ImageView)findViewById(R.id.queue_add_first);

        playerLayout = (LinearLayout)findViewById(R.id.player_layout);
        playerLoopButton = (ImageButton)findViewById(R.id.player_loop);
        playerGetWebStartButton = (ImageButton)findViewById(R.id.player_get_web_start);
        playerGetWebStopButton = (ImageButton)findViewById(R.id.player_get_web_stop);
        playerForwardButton = (ImageButton)findViewById(R.id.player_forward);
        playerStopButton = (ImageButton)findViewById(R.id.player_stop);
        playerPlayButton = (ImageButton)findViewById(R.id.player_play);
        playerPauseButton = (ImageButton)findViewById(R.id.player_pause);
        playerResumeButton = (ImageButton)findViewById(R.id.player_resume);
    }

    protected void setupListeners()
    {
        // Each listener runs its action first and sends the analytics event after it.
        queueLockView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { keepItems(); analytics.event("queue", "button", "keep").send(); }
        });

        libraryRemoveView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { removeSelected(); analytics.event("queue", "button", "remove").send(); }
        });

        queueRemoveView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { unqueueSelected(); analytics.event("queue", "button", "unqueue").send(); }
        });

        queueAddLastView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { addSelectedLast(); analytics.event("queue", "button", "addLast").send(); }
        });

        queueAddFirstView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { addSelectedFirst(); analytics.event("queue", "button", "addFirst").send(); }
        });

        playerLoopButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.toggleLoopMode(); analytics.event("queue", "button", "playerLoop").send(); }
        });

        playerGetWebStartButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.startQueue(); analytics.event("queue", "button", "playerGetWebStart").send(); }
        });

        playerGetWebStopButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.clearQueue(); analytics.event("queue", "button", "playerGetWebStop").send(); }
        });

        playerForwardButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.forward(); analytics.event("queue", "button", "playerForward").send(); }
        });

        playerStopButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.stop(); analytics.event("queue", "button", "playerStop").send(); }
        });

        playerPlayButton.setOnClickListener(new OnClickListener()
        {
            // Unlike the other player buttons, play calls App.player.playNext rather than
            // speechController.
            @Override
            public void onClick(View v)
            { App.player.playNext(); analytics.event("queue", "button", "playerPlay").send(); }
        });

        playerPauseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.pause(); analytics.event("queue", "button", "playerPause").send(); }
        });

        playerResumeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            { speechController.resume(); analytics.event("queue", "button", "playerResume").send(); }
        });
    }

    private void keepItems()
    {
        // The ids and the items both come from the current adapter, and every id receives the same
        // keep value.
        long[] ids = adapter.getItemIds();

        final ReadQueueItem[] items = adapter.getItems();
        boolean allLocked = true;
        // The loop stops at the first item without keep. For example, keep flags [true, false,
        // true] stop at index 1 with allLocked false, so keep becomes true and every id is locked.
        // If all flags are true, keep becomes false and every id is unlocked. An empty array
        // leaves allLocked true, so keep is false.
        for (int i=0; i<items.length && allLocked; ++i)
            allLocked &= items[i].keep;

        // if all the items are locked then unlock them
        boolean keep = !allLocked;
        database.setKeep(keep, ids);
        refreshAdapter();
    }

    private void removeSelected()
    {
        long[] ids = adapter.getItemIds();
        // Deletes every id the adapter returns, then rebuilds the list so the deleted rows
        // disappear.
        database.deleteItems(ids);
        refreshAdapter();
    }

    private void unqueueSelected()
    {
        long[] ids = adapter.getItemIds();
        // Passes the ids with the fixed flags true, false, false, then rebuilds the list to show
        // the result.
        database.applyActions(true, false, false, ids);
        refreshAdapter();
    }

    private void addSelectedFirst()
    {
        long[] ids = adapter.getItemIds();
        // addSelectedFirst passes true to resetOrder and addSelectedLast passes false. Both
        // rebuild the list afterwards.
        database.resetOrder(true, ids);
        refreshAdapter();
    }

    private void addSelectedLast()
    {
        long[] ids = adapter.getItemIds();
        database.resetOrder(false, ids);
        refreshAdapter();
    }


    /**
     * Turns the current intent into one stored item. A shared message in the extras takes
     * priority. Only when there is no such message is the intent's data string stored. A null
     * action adds nothing. Every path returns true.
     */
    private boolean handleIntent()
    {
        Intent intent = getIntent();
        String action = (intent!=null)? intent.getAction() : null;

        if ( action!=null )
        {
            // All the settings read below come from this single snapshot object.
            final SpeechSettings.Snapshot settings = this.settings.getSnapshot();
            // The default end of the queue comes from settings.addFirst. Only the two custom
            // actions override it; any other action keeps the default.
            boolean enqueueFirst = settings.addFirst;

            // For example, with settings.addFirst false, ACTION_ADD_FIRST sets enqueueFirst to
            // true, while any other action leaves it false.
            switch (action)
            {
                case "talktexts.action.ACTION_ADD_FIRST":
                    enqueueFirst = true;
                break;

                case "talktexts.action.ACTION_ADD_LAST":
                    enqueueFirst = false;
                break;
            }

            // try to get SHARE_MESSAGE (with body and subject) then if can't try the rest
            Bundle extras = intent.getExtras();
            if ( extras!=null )
            {
                ShareMessage msg = ShareMessage.fromBundle(extras);

                if ( msg!=null )
                {
                    String subject = msg.subject;
                    String body = msg.text;
                    // The returned id is what autoDownload passes on to speechController.enqueue.
                    long id = database.addItem(subject, body, enqueueFirst);

                    // settings.feedbackSound chooses between playFeedbackSound and only a log entry for
                    // the added item.
                    if ( settings.feedbackSound )
                        speechController.playFeedbackSound();
                    else
                        logger.log("\u2795");

                    // Only with autoDownload is the new id also handed to speechController, at the
                    // same end of the queue.
                    if ( settings.autoDownload )
                        speechController.enqueue( enqueueFirst, id );

                    // With closeAfterAdd the screen closes right after the item is added.
                    if ( settings.closeAfterAdd )
                        finish();
                    // Returning here means that a message found in the extras stops the data URI
                    // from also being added.
                    return true;
                }
            }

            String uriString = intent.getDataString();

            if ( uriString!=null )
            {
                // The URI string becomes the item's subject, and the body is empty.
                long id = database.addItem(uriString, "", enqueueFirst);

                // The feedback, autoDownload and closeAfterAdd steps repeat those of the
                // shared-message branch, in the same order.
                if ( settings.feedbackSound )
                    speechController.playFeedbackSound();
                else
                    logger.log("\u2795");

                if ( settings.autoDownload )
                    speechController.enqueue( enqueueFirst, id );

                if ( settings.closeAfterAdd )
                    finish();
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.queue_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean retorno = true;

        int id = item.getItemId();

        if (id == R.id.action_select_all)
        {
            // Select all and select none act only on the adapter. Nothing is written to the
            // database here.
            adapter.loadItems();
            analytics.event("queue", "menu", "select_all").send();
        }
        else if ( id == R.id.action_select_none )
        {
            adapter.clearItems();
            analytics.event("queue", "menu", "select_none").send();
        }
        else if ( id == R.id.action_frontier )
        {
            // get the first tweeted
            int firstReadPosition = adapter.findFirstRead();

            // force to go there
            queueList.smoothScrollToPosition(firstReadPosition);

            analytics.event("queue", "menu", "frontier").send();
        }
        else
        {
            // Unknown items return false so the framework can pass them to another handler.
            retorno = false;
        }

        return retorno;
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d(TAG, "onNewIntent");

        super.onNewIntent(intent);
        // getting SHARED intent
        if ( intent!=null)
        {
            // Helpers are set up again before handling the intent, as they are in onCreate.
            initHelpers();

            // we flagged this intent for later
            setIntent( intent );

            // setIntent must run before this call, because handleIntent reads getIntent(). Without
            // it, handleIntent would still see the intent that first launched the screen.
            handleIntent();

            // the added item joins the list
            refreshAdapter();
        }
    }

    @Override
    protected void onStart()
    {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.QueueActivity");

        Log.d(TAG, "onStart");
        super.onStart();

        // check if we need to restart
        if ( applyDisplaySettings() )
        {
            Log.d(TAG, "onStart");
            // force activity to recreate itself
            activityRecreator.recreate();
        }
        else
        {
            // When applyDisplaySettings reports a change, the activity is recreated and this flag
            // is left as it is. Otherwise the loop mode is re-applied at most once, and then the
            // flag is cleared.
            if ( pendingPlaybackRestore )
                speechController.updateLoopMode(speechController.getLoopMode());

            pendingPlaybackRestore = false;
        }
    }

    @Override
    protected void onResume()
    {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.QueueActivity");

        Log.d(TAG, "onResume");

        // prepares AD if needed
        if (adBanner != null)
        {
            // adBanner is replaced with whatever resolve returns before onResume is forwarded to
            // it.
            adBanner = adBanner.resolve();
            adBanner.onResume();
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");
        // The banner is paused before the framework's onPause runs.
        if (adBanner != null)
            adBanner.onPause();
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
        current.compareAndSet(this, null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // default matches every request code except 1001. Those codes go to
        // speechController.handleActivityResult, while 1001 is only logged.
        switch (requestCode)
        {
            default:
            {
                speechController.handleActivityResult(requestCode, resultCode, data);
            }
            break;

            case 1001:
            {
                logger.log("onActivityResult.resultCode=" + resultCode);
            }
            break;
        }
    }

    @Override
    public void onSpeakerReady(SpeechRequest speech)
    {
        // A ready speaker rebuilds the list from the database.
        refreshAdapter();
    }

    /**
     * The remaining speech callbacks are left empty. Only onSpeechStop defers to the base class.
     */
    @Override    public void onSpeechStart(){}
    @Override public void onSpeechPause(){}
    @Override public void onSpeechStop() {super.onSpeechStop();}
    @Override
    public void onSpeechNeedInstall(){}
    @Override public void onSpeechPauseOnUnplug(){}
    @Override public void onSpeechPauseOnAudioBecomingNoisy(){}
    @Override public void onPlayStop(){}
    @Override public void onSpeechPlaying(int paragraph, int sentence, Locale locale, String localeTag, String text){}
    @Override public void onLanguageNotAvailable(String message, Locale l){}
    @Override public void onSpeechInitiated(boolean status){}
    @Override public void onSpeechPauseOnCall(){}
    @Override public void onSpeechPauseOnLossFocus(){}
    @Override public void onSpeechPlay(){}
}
