/*
 * Runs a car-oriented playback screen on top of the shared speech controller. onCreate binds the
 * views, the keep-screen setting and the button listeners, then syncs the volume bar and playback
 * state, and finishes any earlier instance held in the static slot. Buttons, the volume seek bar
 * and the hardware volume keys all call speechController, and each button click also sends an
 * analytics event. Every volume change ends in onPlayStop, which redraws the volume readout,
 * pauses playback at zero volume and resumes it once volume returns. Player state callbacks are
 * posted to the main handler to toggle the buttons, and the keep-screen choice is applied on
 * resume and dropped on pause and stop.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralderel.audible.R;
import com.ralderel.cafecore.logging.Logger2;
import com.ralderel.cafedroid.controls.PreferenceButtonBinder;
import com.ralderel.cafedroid.progress.ProgressController;
import com.ralderel.cafedroid.progress.TitleBarStyles;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.talktext.App;
import com.ralderel.talktext.TextStyle;
import com.ralderel.talktext.speech.TalkPlayer;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class CarActivity extends TalkActivity implements Toolbar.OnMenuItemClickListener
{
  // logger..................................................................
  private static final String LOG_TAG = CarActivity.class.getSimpleName();
  private static final Logger2 LOG =
      Logger2.getLogger(CarActivity.class);

  // instance................................................................
  private static final AtomicReference<CarActivity> activeInstance =
      new AtomicReference<>(null);

  // data....................................................................
  private volatile boolean created = false;

  private TextView titleView = null;
  private ImageButton pinButton = null;
  private ImageButton fwdQueueButton = null;
  private ImageButton tweetButton = null;
  private ImageButton keepScreenButton = null;
  private SeekBar volumeSeekBar = null;
  private TextView volumeText = null;
  private ImageButton volumeUpButton = null, volumeDownButton = null;
  private ImageButton loopButton = null, nextButton = null;
  private ImageButton stopButton = null;
  private ImageButton playButton = null, pauseButton = null;
  private ImageButton resumeButton = null;

  /**
   * Registered as a queue observer in bindViews, so it follows the speech queue for as long as
   * this screen lives.
   */
  private ProgressController extraProgress = null;

  /**
   * Starts empty and is set from a string resource in onCreate; onPlayStop puts it in front of the
   * percentage, giving "<label> 40%" for a volume of 40 percent.
   */
  private volatile String volumeLabel = "";

  /**
   * Values cycled by the keep-screen button, each supplying its own icon to the preference binder.
   * applyScreenMode turns Keep into the window's keep-screen-on flag and clears that flag for
   * Auto.
   */
  enum ScreenMode implements PreferenceButtonBinder.IconProvider
  {
    Auto(R.drawable.ic_player_sun_off),
    Keep(R.drawable.ic_player_sun_on),
    ;

    private final int iconResId;

    ScreenMode(int icon)
    {
      this.iconResId = icon;
    }

    @Override
    public int getIconResource()
    {
      return iconResId;
    }
  }

  ;
  /**
   * Null until bindViews binds it. The click listener and onResume dereference it, so both rely
   * on onCreate having run first.
   */
  private volatile PreferenceButtonBinder.ValueProvider<ScreenMode> screenModeSetting;

  /**
   * Passed to bindCyclic as the button's click listener; it reads the binder's current value and
   * applies it to the window at once instead of waiting for the next resume.
   */
  private final View.OnClickListener keepScreenClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      applyScreenMode(screenModeSetting.getCurrent());
    }
  };

  /**
   * Only user drags reach setVolumeLevel. setProgress in onPlayStop also fires onProgressChanged
   * with fromUser false, and without that check a redraw would feed back into setting the volume.
   */
  private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
  {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
      if(fromUser)
        setVolumeLevel(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
  };
  /**
   * The volume buttons step the controller's volume by one unit each way, the same path the
   * hardware volume keys take in onKeyDown.
   */
  private final View.OnClickListener volumeUpListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      adjustVolume(1);
    }
  };
  private final View.OnClickListener volumeDownListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      adjustVolume(-1);
    }
  };
  /**
   * Set only when onPlayStop pauses because volume reached zero, so onPlayStop resumes only a
   * pause it caused itself and never one the user chose.
   */
  private volatile boolean autoPaused = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Record trace data for the app's initial startup.
    AppStartTrace.setLauncherActivityOnCreateTime(
        "com.ralderel.talktext.ui.CarActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.car_container);
    setTitle(R.string.activity_car);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setOnMenuItemClickListener(this);

    initHelpers();
    initAds();
    // bindViews looks up every view and binds the keep-screen setting. bindButtons and the
    // volume setup below dereference those fields, so it must run before them.
    bindViews();
    // Marks the first onStart after creation, which re-applies the loop mode; onStart then clears
    // it, so later restarts skip that step.
    created = true;

    // The boolean result is ignored here; onStart uses the same call to decide whether to recreate
    // the activity.
    applyDisplaySettings();
    bindButtons();
    // Settings are loaded only while the controller has no speaker yet.
    if(!speechController.hasSpeaker())
      loadSettings();

    volumeLabel = getString(R.string.toggle_volume);
    // The seek bar range matches the volume control's own scale, so a progress value can be passed
    // straight to setVolume.
    volumeSeekBar.setMax(speechController.getVolumeControl().getMaxVolume());
    // Draws the first volume readout; with no speaker yet it changes nothing.
    onPlayStop();

    App.tweetSender.attach(this, logger);
    // finish any previous instance of this activity
    Activity prevActive = activeInstance.getAndSet(this);
    if(prevActive != null)
      prevActive.finish();

  }

  /**
   * The title font is 1.33 times the app text size, truncated by the int cast: a size of 18 gives
   * 23.94 and becomes 23 dip.
   */
  private void bindViews()
  {
    // get all the references to the views
    titleView = (TextView) findViewById(R.id.title);
    TextStyle textStyle = App.textStyle;
    titleView.setTypeface(textStyle.typeface);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (textStyle.textSize * 1.33));

    primaryTitleBar =
        TitleBarStyles.create(mainHandler,
            this,
            R.id.mainLayout,
            R.id.car_layout_extra,
            TitleBarStyles.Mode.BAR_TEXT,
            TitleBarStyles.Size.MED);

    extraProgress =
        TitleBarStyles.create(mainHandler,
            this,
            R.id.mainLayout,
            R.id.car_layout_extra,
            TitleBarStyles.Mode.BAR_TEXT,
            TitleBarStyles.Size.MED);
    speechController.addQueueObserver(extraProgress);

    volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_view_bar);
    volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

    volumeText = (TextView) findViewById(R.id.seekbar_view_text);
    volumeUpButton = (ImageButton) findViewById(R.id.seekbar_view_add);
    volumeDownButton = (ImageButton) findViewById(R.id.seekbar_view_sub);

    loopButton = (ImageButton) findViewById(R.id.player_loop);
    nextButton = (ImageButton) findViewById(R.id.player_next_text);
    stopButton = (ImageButton) findViewById(R.id.player_stop);
    playButton = (ImageButton) findViewById(R.id.player_play);
    pauseButton = (ImageButton) findViewById(R.id.player_pause);
    resumeButton = (ImageButton) findViewById(R.id.player_resume);

    pinButton = (ImageButton) findViewById(R.id.extra_pin_text);
    fwdQueueButton = (ImageButton) findViewById(R.id.extra_fwd_queue);
    tweetButton = (ImageButton) findViewById(R.id.extra_send_tweet);
    keepScreenButton = (ImageButton) findViewById(R.id.extra_keep_screen);

    volumeUpButton.setOnClickListener(volumeUpListener);
    volumeDownButton.setOnClickListener(volumeDownListener);
    // The cyclic binder steps the button through the ScreenMode values under the "keep.screen"
    // key; settings.refresh runs only after this binding is in place.
    screenModeSetting = settings.bindCyclic("keep.screen", keepScreenButton, ScreenMode.values(), keepScreenClickListener, false);
    settings.refresh(true);
  }

  /**
   * Any value other than Keep clears the flag, including constants added later; a null value
   * throws NullPointerException at the switch.
   */
  private void applyScreenMode(ScreenMode value)
  {
    switch(value)
    {
      case Keep:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
      case Auto:
      default:
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        break;
    }
  }

  /**
   * Each listener performs one speechController action and then sends a "car"/"button" analytics
   * event; the loop event also carries the mode name read after toggling.
   */
  private void bindButtons()
  {
    loopButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.toggleLoopMode();
        analytics.event("car", "button", "loop", speechController.getLoopMode().name()).send();
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.forward();
        analytics.event("car", "button", "next").send();
      }
    });
    stopButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.stop();
        analytics.event("car", "button", "stop").send();
      }
    });
    playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.playTrack();
        analytics.event("car", "button", "play").send();
      }
    });
    pauseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.pause();
        analytics.event("car", "button", "pause").send();
      }
    });
    resumeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.resume();
        analytics.event("car", "button", "resume").send();
      }
    });
    pinButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.keepCurrent();
        analytics.event("car", "button", "pin").send();
      }
    });
    fwdQueueButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        speechController.forwardQueue();
        analytics.event("car", "button", "fwq").send();
      }
    });
    tweetButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        tweetPrompt.tweet();
        analytics.event("car", "button", "tweet").send();
      }
    });
  }

  /**
   * Storing the new intent means later getIntent calls see the latest launch rather than the
   * first.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    Log.d(LOG_TAG, "onNewIntent");
    super.onNewIntent(intent);
    if(intent != null)
      setIntent(intent);
  }

  @Override
  protected void onStart()
  {
    // Record trace data for the app's initial startup
    AppStartTrace.setLauncherActivityOnStartTime(
        "com.ralderel.talktext.ui.CarActivity");
    Log.d(LOG_TAG, "onStart");
    super.onStart();

    // When applyDisplaySettings reports a change, the activity is recreated and the return skips
    // the rest; otherwise the loop mode is re-applied only on the first start after onCreate.
    if(applyDisplaySettings())
    {
      Log.d(LOG_TAG, "onStart");
      activityRecreator.recreate();
      return;
    }
    else if(created)
    {
      // re-apply the current loop mode
      speechController.updateLoopMode(speechController.getLoopMode());
    }

    created = false;
  }

  /**
   * The banner reference is replaced by what resolve returns before it is resumed. Reading
   * screenModeSetting here relies on onCreate having bound it.
   */
  @Override
  protected void onResume()
  {
    // Record trace data for the app's initial startup
    AppStartTrace.setLauncherActivityOnResumeTime(
        "com.ralderel.talktext.ui.CarActivity");

    Log.d(LOG_TAG, "onResume");
    if(adBanner != null)
    {
      adBanner = adBanner.resolve();
      adBanner.onResume();
    }
    super.onResume();
    applyScreenMode(screenModeSetting.getCurrent());
  }

  /**
   * Forces Auto on the window without touching the stored setting, so the screen is not held on
   * while paused; onResume applies the stored value again.
   */
  @Override
  protected void onPause()
  {
    Log.d(LOG_TAG, "onPause");
    if(adBanner != null)
      adBanner.onPause();
    super.onPause();

    applyScreenMode(ScreenMode.Auto);
  }

  @Override
  protected void onStop()
  {
    Log.d(LOG_TAG, "onStop");
    super.onStop();

    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }


  /**
   * Request code 1001 is only logged; every other code goes to the speech controller.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    switch(requestCode)
    {
      case 1001:
        logger.log("onActivityResult.resultCode=" + resultCode);
        break;

      default:
        speechController.handleActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onSpeakerReady(final SpeechRequest speech)
  {
    titleView.setText(speech.getTitle());
  }

  /**
   * Views are touched only inside the posted Runnable, so the updates run on the handler's thread
   * whichever thread reports the state.
   */
  @Override
  public void onStateChanged(final TalkPlayer.PlaybackState state)
  {
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        playButton.setVisibility(state.isReady ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(state.isPlaying ? View.VISIBLE : View.GONE);
        resumeButton.setVisibility(state.isPaused ? View.VISIBLE : View.GONE);
        logger.log(state.state.symbol);

        nextButton.setEnabled(state.canForward);
        stopButton.setEnabled(state.canSkip);
        pauseButton.setEnabled(state.canRepeat);
        playButton.setEnabled(state.isIdle);

        loopButton.setImageResource(state.loopMode.iconRes);
        loopButton.setContentDescription(getString(state.loopMode.labelRes));
        playButton.setImageResource(state.icon);
      }
    });
  }

  /**
   * The static slot is cleared only if it still points here. The speech engine is cancelled unless
   * the options ask to retain it, and nothing is cancelled when there are no options.
   */
  @Override
  protected void onDestroy()
  {
    activeInstance.compareAndSet(this, null);
    if((settings.getOptions() != null) && !settings.getOptions().retainEngine)
      speechController.cancelEngine();

    super.onDestroy();
  }

  /**
   * The pause-reason callbacks only write a marker to the logger; the visible buttons change
   * through onStateChanged.
   */
  @Override
  public void onSpeechPauseOnCall()
  {
    logger.log("[pause-on-call]");
  }

  @Override
  public void onSpeechPauseOnUnplug()
  {
    logger.log("[pause-on-unplug]");
  }

  @Override
  public void onSpeechPauseOnLossFocus()
  {
    logger.log("[pause-on-loss-focus]");
  }

  @Override
  public void onSpeechPauseOnAudioBecomingNoisy()
  {
    logger.log("[pause-on-audio-becoming-noisy]");
  }

  /**
   * Does nothing without a speaker. After setting the level, onPlayStop redraws the readout and
   * applies the auto-pause rule.
   */
  private void setVolumeLevel(int value)
  {
    if(speechController.hasSpeaker())
    {
      speechController.getVolumeControl().setVolume(value);
      onPlayStop();
    }
  }

  private void adjustVolume(int delta)
  {
    if(speechController.hasSpeaker())
    {
      speechController.getVolumeControl().adjustVolume(delta);
      onPlayStop();
    }
  }

  /**
   * Example: at volume 0 while playing, autoPaused becomes true and playback pauses; raising the
   * volume to 1 clears autoPaused and resumes. A second call at 0 does not pause again, because
   * autoPaused is already set.
   */
  @Override
  public void onPlayStop()
  {
    if(speechController.hasSpeaker())
    {
      int volume = speechController.getVolumeControl().getVolume();
      int percent = speechController.getVolumeControl().getVolumePercent();

      volumeSeekBar.setProgress(volume);
      volumeText.setText(volumeLabel + " " + percent + "%");

      // pause while muted, resume when the volume comes back
      if((volume == 0) && !autoPaused)
      {
        autoPaused = true;
        speechController.pause();
      }
      else if((volume > 0) && autoPaused)
      {
        autoPaused = false;
        speechController.resume();
      }
    }
  }

  /**
   * Returning true consumes the volume keys, so they adjust the controller's volume and go through
   * the auto-pause rule instead of the default key handling; other keys fall through to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch(keyCode)
    {
      case KeyEvent.KEYCODE_VOLUME_UP:
        adjustVolume(1);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        adjustVolume(-1);
        return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.car_action_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Only the tweet action is handled and reported as true; any other item returns false.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    boolean handled = false;
    int id = item.getItemId();

    if(id == R.id.action_tweet_url)
    {
      tweetPrompt.tweet();
      handled = true;
      analytics.event("car", "action", "tweet").send();
    }
    return handled;
  }

  /**
   * These speech callbacks are overridden with empty bodies, so this screen ignores these events.
   */
  @Override
  public void onSpeechNeedInstall()
  {

  }

  @Override
  public void onSpeechInitiated(boolean hasSpeakers)
  {
  }

  @Override
  public void onSpeechStart()
  {
  }

  @Override
  public void onSpeechPlay()
  {
  }

  @Override
  public void onSpeechPause()
  {
  }

  @Override
  public void onSpeechPlaying(int paragraph, int sentence, Locale locale, String localeTag, String text)
  {

  }

  @Override
  public void onLanguageNotAvailable(String feature, Locale locale)
  {

  }
}
