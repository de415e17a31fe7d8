/*
 * Runs one of two scripted playback scenarios on a background task against the app-wide player,
 * after first setting its speed to 1.5. Scenario 1 speaks a title and body taken from string
 * resources. Scenario 2 speaks a text asset with its dash-wrapped markers removed, then blocks
 * this background thread on lock until the listener's onSpeechStop notifies it or three minutes
 * pass. In both scenarios the listener is attached on the UI thread only after openPlayer has been
 * called. While speech plays, the listener records each locale's ISO3 language code in languages,
 * and it finishes the host activity when speech stops.
 */
package com.ralderel.talktext.test;

import android.content.Intent;
import android.os.Handler;

import com.ralderel.audible.R;
import com.ralderel.cafecore.io.StreamUtils;
import com.ralderel.cafecore.util2.concurrent.Waits;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.cafedroid.ui.util.MainThreadPoster;
import com.ralderel.cafedroid.worker.BackgroundTask;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.talktext.ui.PlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a test scenario on a background task against the shared App.player player at speed 1.5.
 * It records the ISO3 language codes reported while playing.
 */
public class TestLoopRunner extends BackgroundTask
{
    /**
     * Shared monitor: scenario 2 hands it to Waits.waitFor, and onSpeechStop calls notifyAll on
     * it.
     */
    private final Object lock = new Object();
    private final PlayerActivity activity;
    private final MainThreadPoster mainThreadPoster;
    /**
     * Taken from App.player when the runner is built, so every scenario drives that same instance.
     */
    public final TalkPlayer player;
    
    public TestLoopRunner(PlayerActivity activity, Intent callerIntent, Handler handler)
    {
        super(activity, callerIntent);
        this.activity = activity;
        this.player = App.player;
        mainThreadPoster = new MainThreadPoster(handler);
    }

    @Override
    public void onScenario(int scenario)
    {
        try {
            // The speed is set before the switch, so it also changes for a scenario number the
            // switch does not handle; such a number does nothing else.
            player.setSpeed(1.5f);
            switch(scenario) {
                case 1:{
                    // The detect-language toggle is clicked here only when the player reports
                    // finished, and scenario 2 uses the opposite condition.
                    if(player.isFinished()){
                        mainThreadPoster.clickOnUiThread(activity.toggleDetectLang);
                    }
                    String title = appContext.getString(R.string.test_loop_title)+" ["+scenario+"]";
                    String text = appContext.getString(R.string.test_loop_body);

                    player.openPlayer(null, title, text);
                    // Posted after openPlayer so the listener is added once the screen has
                    // attached its own listeners.
                    activity.runOnUiThread(addListener);

                    break;
                }
                case 2:{
                    if(!player.isFinished()) {
                        mainThreadPoster.clickOnUiThread(activity.toggleDetectLang);
                    }
                    try (InputStream is = appContext.getAssets().open("test_loop/whats-lorem-ipsum-tiny.txt")) {
                        // new String(byte[]) decodes with the platform default charset.
                        String text = new String(StreamUtils.readAll(is));
                        // Removes runs of two or more dashes, then lowercase letters, then two or
                        // more dashes; for example "--intro--" and "---end---" are dropped, while
                        // "-x-" is kept.
                        text = text.replaceAll("---*[a-z]+---*","");

                        player.openPlayer(null, "Lorem Ipsum", text);
                        activity.runOnUiThread(addListener);
                    }

                    // waits up to three minutes for the speech to stop
                    Waits.waitFor(lock, 180*1000L);
                    break;
                }
            }
        } catch (IOException ex) {
            // Only the asset open or read in scenario 2 throws this; it is logged and onScenario
            // returns normally.
            Logger.getLogger(TestLoopRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds the listener on the UI thread, after the screen has attached its own: attaching drops
     * the listeners added before.
     */
    private final Runnable addListener = new Runnable()
    {
        @Override
        public void run()
        {
            player.addListeners(listener);
        }
    };

    /**
     * Filled by onSpeechPlaying, so each three-letter code is stored once, for example "eng" for
     * any English locale.
     */
    final HashSet<String> languages = new HashSet<String>();
    
    final TalkPlayer.PlayerListener listener = new TalkPlayer.PlayerListener()
    {
        @Override
        public void onSpeechStart()
        {
        }

        @Override
        public void onSpeechPause()
        {
        }

        @Override
        public void onSpeechStop()
        {
            // notifyAll must be called while holding lock's monitor; without the synchronized
            // block it throws IllegalMonitorStateException.
            synchronized(lock) {
                lock.notifyAll();
            }
            // The loop ends with its host screen.
            activity.finish();
        }

        @Override
        public void onPlayStop()
        {
        }

        @Override
        public void onSpeechPlay()
        {
        }

        @Override
        public void onSpeechPlaying(int paragraph, int sentence,
                                    Locale locale, String localeTag, String text)
        {
            // Runs for each spoken piece of text; repeated languages leave the set unchanged.
            languages.add(locale.getISO3Language());
        }

        @Override
        public void onSpeechNeedInstall()
        {
        }

        @Override
        public void onSpeechPauseOnAudioBecomingNoisy(){
        }
        @Override
        public void onSpeechPauseOnCall(){
        }
        @Override
        public void onSpeechPauseOnLossFocus(){
        }
        @Override
        public void onSpeechPauseOnUnplug(){
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
        }

        @Override
        public void onSpeakerReady(SpeechRequest speechRequest)
        {
        }

        @Override
        public void onStateChanged(TalkPlayer.PlaybackState state)
        {
        }

        @Override
        public void onSpeechInitiated(boolean success)
        {
        }

        @Override
        public void onLanguageNotAvailable(String language, Locale locale)
        {
        }
    };
}
