/*
 * Runs a speech player screen that shows the current title, playback buttons, a volume bar and a
 * keep-screen-on toggle, and sends each control to the inherited speechController along with an
 * analytics event. onCreate wires views and listeners in a fixed order, then stores itself in the
 * static activeInstance and finishes any earlier instance. onDestroy clears that slot only if it
 * still holds this instance. Playback state changes arrive through onStateChanged and are applied
 * on the main thread. Volume keys, the plus and minus buttons and the seek bar all change the
 * speech volume control and then call updateVolumeUi, which pauses speech at zero and resumes it
 * when the volume rises again.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.controls.PreferenceButtonBinder.IconProvider;
import com.ralderel.cafedroid.controls.PreferenceButtonBinder.ValueProvider;
import com.ralderel.cafedroid.progress.ProgressController;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;
import com.ralderel.talktext.speech.TalkPlayer;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class WebTalkActivity
        extends TalkActivity
        implements Toolbar.OnMenuItemClickListener {

    private static final String TAG = WebTalkActivity.class.getSimpleName();

    private static final Logger2 LOG = Logger2.getLogger(WebTalkActivity.class);

    /**
     * Set at the end of view setup in onCreate and cleared in onStart unless that start recreates
     * the activity; while it is set, onStart reapplies the loop mode.
     */
    private volatile boolean pendingResume = false;

    private TextView titleView = null;
    private ImageButton pinButton = null;
    private ImageButton fwdQueueButton = null;
    private ImageButton tweetButton = null;
    private ImageButton keepScreenButton = null;

    private LinearLayout seekbarView = null;
    private SeekBar volumeSeekBar = null;
    private TextView volumeText = null;
    private ImageButton volumeAddButton = null;
    private ImageButton volumeSubButton = null;

    private LinearLayout playerLayout = null;
    private ImageButton loopButton = null;
    private ImageButton nextButton = null;
    private ImageButton stopButton = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private ImageButton resumeButton = null;

    /**
     * Bound by bindViews to the keep.screen preference and the keep-screen button, cycling through
     * the ScreenMode values.
     */
    private volatile ValueProvider<ScreenMode> screenMode;

    /**
     * Second title-bar progress view; bindViews registers it as a queue observer of the speech
     * controller.
     */
    private ProgressController queueBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time for the app-start trace; onStart and onResume
        // record the matching times under the same class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralderel.talktext.ui.WebTalkActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_container);
        setTitle(R.string.activity_web_talk);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnMenuItemClickListener(this);

        // The order matters. The helpers must exist first. bindViews then looks up the views
        // that bindPlayerButtons and the volume code below use, so those calls must stay after it.
        initHelpers();
        initAds();
        bindViews();
        this.pendingResume = true;

        // The result is ignored here; onStart calls this again and recreates the activity if it
        // reports a change.
        applyDisplaySettings();
        bindPlayerButtons();

        // Settings are loaded only when the controller has no speaker yet.
        if (!this.speechController.hasSpeaker()) {
            this.loadSettings();
        }

        // volumeLabel must be set before updateVolumeUi builds the "label N%" text. The seek bar's
        // max is the volume control's max, so seek positions are raw volume values.
        this.volumeLabel = getString(R.string.toggle_volume);
        this.volumeSeekBar.setMax(this.speechController.getVolumeControl().getMaxVolume());
        this.updateVolumeUi();

        // now, assign this instance to active
        Activity lastInstance = activeInstance.getAndSet(
                WebTalkActivity.this);

        // finish only asks the older instance to close; when its onDestroy runs, the slot already
        // holds this instance, so it is left alone.
        if (lastInstance != null) {
            lastInstance.finish();
        }
    }

    /**
     * Looks up every view used later, so it must run before bindPlayerButtons and the volume
     * setup. The title uses the app text style at 1.33 times its size, truncated to an int: 18
     * becomes 23.94, then 23.
     */
    private void bindViews() {
        this.titleView = findViewById(R.id.title);
        TextStyle textStyle = App.textStyle;
        this.titleView.setTypeface(textStyle.typeface);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (textStyle.textSize * 1.33));

        // Both title bars are built with the same layout ids, mode and size; only queueBar is
        // registered with the speech controller.
        this.primaryTitleBar = TitleBarStyles.create(this.mainHandler, this,
                R.id.mainLayout,
                R.id.car_layout_extra,
                TitleBarStyles.Mode.BAR_TEXT,
                TitleBarStyles.Size.MED);

        this.queueBar = TitleBarStyles.create(this.mainHandler, this,
                R.id.mainLayout,
                R.id.car_layout_extra,
                TitleBarStyles.Mode.BAR_TEXT,
                TitleBarStyles.Size.MED);
        // The speech controller reports progress through queueBar.
        this.speechController.addQueueObserver(this.queueBar);

        this.seekbarView = findViewById(R.id.seekbar_view);
        this.volumeSeekBar = findViewById(R.id.seekbar_view_bar);
        this.volumeSeekBar.setOnSeekBarChangeListener(this.volumeChangeListener);
        this.volumeText = findViewById(R.id.seekbar_view_text);
        this.volumeAddButton = findViewById(R.id.seekbar_view_add);
        this.volumeSubButton = findViewById(R.id.seekbar_view_sub);

        // bind mini controllers
        this.playerLayout = findViewById(R.id.player_layout);
        this.loopButton = findViewById(R.id.player_loop);
        this.nextButton = findViewById(R.id.player_next_text);
        this.stopButton = findViewById(R.id.player_stop);
        this.playButton = findViewById(R.id.player_play);
        this.pauseButton = findViewById(R.id.player_pause);
        this.resumeButton = findViewById(R.id.player_resume);
        this.pinButton = findViewById(R.id.extra_pin_text);
        this.fwdQueueButton = findViewById(R.id.extra_fwd_queue);
        this.tweetButton = findViewById(R.id.extra_send_tweet);
        this.keepScreenButton = findViewById(R.id.extra_keep_screen);

        this.volumeAddButton.setOnClickListener(this.volumeAddListener);
        this.volumeSubButton.setOnClickListener(this.volumeSubListener);


        // screenModeListener is handed over with the button; it applies whatever mode screenMode
        // holds to the window.
        this.screenMode = this.settings.bindCyclic(
                "keep.screen",
                this.keepScreenButton,
                ScreenMode.values(),
                this.screenModeListener,
                false);
        this.settings.refresh(true);
    }

    /**
     * Keep adds the window's keep-screen-on flag; Auto and any other value clear it.
     */
    private void applyScreenMode(ScreenMode mode) {
        switch (mode) {
            case Keep:
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case Auto:
            default:
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
    }

    /**
     * Each button calls one speechController method and then sends a "web" "button" analytics
     * event. The loop event reads the mode name after toggling, so it reports the new mode.
     */
    private void bindPlayerButtons() {
        this.loopButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.toggleLoopMode();
                        WebTalkActivity.this.analytics.event("web", "button", "loop", WebTalkActivity.this.speechController.getLoopMode().name()).send();
                    }
                });

        this.nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.forward();
                        WebTalkActivity.this.analytics.event("web", "button", "next").send();
                    }
                });

        this.stopButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.stop();
                        WebTalkActivity.this.analytics.event("web", "button", "stop").send();
                    }
                });

        this.playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.playTrack();
                        WebTalkActivity.this.analytics.event("web", "button", "play").send();
                    }
                });

        this.pauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.pause();
                        WebTalkActivity.this.analytics.event("web", "button", "pause").send();
                    }
                });

        this.resumeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.resume();
                        WebTalkActivity.this.analytics.event("web", "button", "resume").send();
                    }
                });

        this.pinButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.keepCurrent();
                        WebTalkActivity.this.analytics.event("web", "button", "pin").send();
                    }
                });

        this.fwdQueueButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.speechController.forwardQueue();
                        WebTalkActivity.this.analytics.event("web", "button", "fwq").send();
                    }
                });

        this.tweetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        WebTalkActivity.this.tweetPrompt.tweet();
                        WebTalkActivity.this.analytics.event("web", "button", "tweet").send();
                    }
                });

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);

        // Stores the newest intent so later getIntent calls return it; a null intent leaves the
        // current one in place.
        if (intent != null) {
            // update the current intent to receive it later
            this.setIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralderel.talktext.ui.WebTalkActivity");
        Log.d(TAG, "onStart");
        super.onStart();
        // When display settings changed, the activity is recreated and the loop-mode step and the
        // pendingResume reset are skipped; the new instance sets pendingResume again in its own
        // onCreate.
        boolean changed = applyDisplaySettings();

        if (changed) {
            Log.d(TAG, "onStart");
            activityRecreator.recreate();
            return;
        }

        if (this.pendingResume) {
            // Sets the loop mode to its own current value, only on the first start after onCreate.
            this.speechController.setLoopMode(this.speechController.getLoopMode());
        }

        this.pendingResume = false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralderel.talktext.ui.WebTalkActivity");
        Log.d(TAG, "onResume");
        // The banner field is replaced by whatever resolve returns before that object is resumed;
        // with no banner this is skipped.
        if (adBanner != null) {
            this.adBanner = adBanner.resolve();
            adBanner.onResume();
        }
        super.onResume();
        // Reapplies the saved screen mode each time the activity comes to the front; onPause
        // switches to Auto so the flag is cleared while it is not in front.
        applyScreenMode(this.screenMode.getCurrent());
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        if (adBanner != null) {
            adBanner.onPause();
        }
        super.onPause();
        applyScreenMode(ScreenMode.Auto);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1001 is only logged; every other result goes to the speech controller.
        if (requestCode != 1001) {
            this.speechController.handleActivityResult(requestCode, resultCode, data);
        } else {
            this.logger.log("onActivityResult.resultCode=" + resultCode);
        }
    }


    @Override
    public void onSpeakerReady(final SpeechRequest speechRequest) {
        this.titleView.setText(speechRequest.getTitle());
    }

    /**
     * Changes are posted to the main handler so views are only touched on the UI thread.
     * Visibility of play, pause and resume follows isReady, isPlaying and isPaused, while enabled
     * states come from the other flags.
     */
    @Override
    public void onStateChanged(final TalkPlayer.PlaybackState playbackState) {
        this.mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        WebTalkActivity.this.playButton.setVisibility(playbackState.isReady ? View.VISIBLE : View.GONE);
                        WebTalkActivity.this.pauseButton.setVisibility(playbackState.isPlaying ? View.VISIBLE : View.GONE);
                        WebTalkActivity.this.resumeButton.setVisibility(playbackState.isPaused ? View.VISIBLE : View.GONE);

                        WebTalkActivity.this.logger.log(playbackState.state.symbol);
                        WebTalkActivity.this.nextButton.setEnabled(playbackState.canForward);
                        WebTalkActivity.this.stopButton.setEnabled(playbackState.canSkip);
                        WebTalkActivity.this.pauseButton.setEnabled(playbackState.canRepeat);
                        WebTalkActivity.this.playButton.setEnabled(playbackState.isIdle);

                        WebTalkActivity.this.loopButton.setImageResource(playbackState.loopMode.iconRes);
                        WebTalkActivity.this.loopButton.setContentDescription(
                                WebTalkActivity.this.getString(playbackState.loopMode.labelRes));

                        WebTalkActivity.this.playButton.setImageResource(playbackState.icon);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // compareAndSet keeps an older instance that is destroyed late from clearing the slot now
        // held by a newer one.
        activeInstance.compareAndSet(this, null);
        // Speech stops with the screen unless the keepSpeakingOnExit option is on.
        if (!this.settings.getOptions().keepSpeakingOnExit) {
            this.speechController.cancelEngine();
        }
        super.onDestroy();
    }

    /// PAUSE LISTENER ///////////////////////////////

    @Override
    public void onSpeechStart() {
    }

    /**
     * The plain speech callbacks are left empty here; the pause-reason callbacks below only write
     * a marker to the log.
     */
    @Override
    public void onSpeechInitiated(boolean initiated) {
    }

    @Override
    public void onSpeechPlay() {
    }

    @Override
    public void onSpeechPause() {
    }

    @Override
    public void onSpeechPlaying(int paragraph, int sentence, Locale locale, String localeTag, String text) {
    }

    @Override
    public void onLanguageNotAvailable(String text, Locale locale) {
    }

    @Override
    public void onSpeechPauseOnUnplug() {
        logger.log("[pause-on-unplug]");
    }

    @Override
    public void onSpeechPauseOnLossFocus() {
        logger.log("[pause-on-loss-focus]");
    }

    @Override
    public void onSpeechPauseOnAudioBecomingNoisy() {
        logger.log("[pause-on-audio-becoming-noisy]");
    }

    @Override
    public void onSpeechPauseOnCall() {
        logger.log("[pause-on-call]");
    }

    @Override
    public void onSpeechNeedInstall() {
    }

    @Override
    public void onPlayStop() {
    }

    ////////////// VOLUME ////////////////////

    private void setVolume(int progress) {
        // Does nothing without a speaker; progress is a raw volume value taken from the seek bar.
        if (this.speechController.hasSpeaker()) {
            this.speechController.getVolumeControl().setVolume(progress);
            updateVolumeUi();
        }
    }

    /**
     * dir is +1 or -1 from the volume keys or buttons; the volume control applies the step.
     */
    private void stepVolume(int dir) {
        if (this.speechController.hasSpeaker()) {
            this.speechController.getVolumeControl().adjustVolume(dir);
            updateVolumeUi();
        }
    }

    /**
     * True only while this screen has paused speech because the volume reached zero, so
     * updateVolumeUi resumes only the pauses it caused.
     */
    private volatile boolean pausedByVolume = false;
    @SuppressWarnings("FieldCanBeLocal")
    private volatile String volumeLabel = "";

    /**
     * Syncs the bar and the percent text, then handles zero volume. Going from 1 to 0 pauses
     * speech and sets the flag, and further updates at 0 do nothing. Rising to 1 clears the flag
     * and resumes. A pause from the pause button leaves the flag false, so raising the volume does
     * not resume it.
     */
    private void updateVolumeUi() {
        if (this.speechController.hasSpeaker()) {
            int progress = this.speechController.getVolumeControl().getVolume();
            int percent = this.speechController.getVolumeControl().getVolumePercent();
            this.volumeSeekBar.setProgress(progress);
            this.volumeText.setText(this.volumeLabel + " " + percent + "%");
            if ((progress == 0) && !this.pausedByVolume) {
                this.pausedByVolume = true;
                this.speechController.pause();
            } else if ((progress > 0) && this.pausedByVolume) {
                this.pausedByVolume = false;
                this.speechController.resume();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys change the speech volume by one step; returning true consumes the key,
        // so the system does not also change its stream volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                stepVolume(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                stepVolume(-1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.car_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only action_tweet_url is consumed here; every other toolbar item returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == R.id.action_tweet_url) {
            this.tweetPrompt.tweet();
            consumed = true;
            this.analytics.event("web", "action", "tweet").send();
        }

        return consumed;
    }

    ////////////////// ENUMS ////////////////////////

    enum ScreenMode implements IconProvider {
        /**
         * Declaration order is the order values() hands to bindCyclic in bindViews.
         */
        Auto(R.drawable.ic_player_sun_off),
        Keep(R.drawable.ic_player_sun_on);

        private final int iconRes;

        ScreenMode(int iconRes) {
            this.iconRes = iconRes;
        }

        /**
         * Supplies the icon the keep-screen button shows for this mode.
         */
        @Override
        public int getIconResource() {
            return iconRes;
        }
    }

    //////////////// LISTENERS //////////////////////

    private final View.OnClickListener screenModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Applies whatever mode screenMode currently holds to the window.
            applyScreenMode(screenMode.getCurrent());
        }
    };

    private final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags set the volume; setProgress calls from updateVolumeUi arrive with
            // fromUser false, so they do not loop back into setVolume.
            if (fromUser) {
                WebTalkActivity.this.setVolume(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final View.OnClickListener volumeAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebTalkActivity.this.stepVolume(1);
        }
    };

    private final View.OnClickListener volumeSubListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebTalkActivity.this.stepVolume(-1);
        }
    };


    /**
     * Holds the most recently created instance; set in onCreate and cleared in onDestroy only by
     * the instance it holds.
     */
    private static final AtomicReference<WebTalkActivity> activeInstance = new AtomicReference<>(null);
}
