/*
 * Decides, each time speech stops, whether to share the player's current source URL and title.
 * askToTweet reads the settings and the player's spoken count and progress ratio. When every
 * requirement is met, it either sends at once or shows a confirmation dialog. All three dialog
 * listeners can finish the activity, but only the positive one sends. The volatile flags pending
 * and finishOnDismiss are shared between callers and the dialog callbacks, and setFinishOnDismiss
 * lets a caller ask for the activity to close once the dialog is answered. Sending itself goes to
 * the shared App.tweetSender.
 */
package com.ralderel.talktext.tweet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralderel.audible.R;
import com.ralderel.cafecore.net.UrlUtils;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafecore.util2.IntParser;
import com.ralderel.cafedroid.speech.SpeechRequest;
import com.ralderel.cafedroid.ui.util.DialogHelper;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import java.util.Locale;

public class TweetPrompt implements TalkPlayer.PlayerListener
{
    /**
     * Set through setFinishOnDismiss while a dialog is showing; the first dialog listener that
     * runs resets it to false before finishing the activity.
     */
    private volatile boolean finishOnDismiss = false;
    /**
     * Becomes true only when askToTweet shows the dialog. None of the listeners clears it, so it
     * stays true until the next askToTweet call.
     */
    private volatile boolean pending = false;
    
    private final Activity activity;
    private final TweetSettings.SettingsProvider settingsProvider;
    private final TalkPlayer player;
    private final DialogHelper dialogHelper;
    private final LogWriter tweetCallback;
    
    public TweetPrompt(Activity activity,TweetSettings.SettingsProvider settingsProvider,
                       TalkPlayer player, DialogHelper dialogHelper,LogWriter tweetCallback) 
    {
        this.activity = activity;
        this.settingsProvider = settingsProvider;
        this.player = player;
        this.dialogHelper = dialogHelper;
        this.tweetCallback = tweetCallback;
    }
    
    public void tweet() 
    {
        String url = player.getSourceUrl();
        String title = player.getSourceTitle();
        // If either value is judged empty by IntParser.isEmpty, nothing is queued and no message
        // is shown.
        if( IntParser.isEmpty(url) || IntParser.isEmpty(title)) {
            // nothing to tweet
        } else {
            App.tweetSender.tweetText(activity,url,title,tweetCallback);
        }
    }

    /**
     * this method will check if it is time to ask for sharing 
     * a text on tweter and it is possible ask the user or directly 
     * send the url to the queue of pending th be tweeted
     * 
     * @return true if a message shows up asking the user
     *           if he wants to share the url on twitter
     */
    public boolean askToTweet()
    {
        // Both flags are reset first, so the return value describes only this call, and a finish
        // request left from an earlier dialog is dropped.
        pending = false;
        finishOnDismiss = false;

        String url = player.getSourceUrl();
        TweetSettings settings = settingsProvider.getSettings();

        // The ratio test is written as !(ratio >= min), so a NaN ratio also fails it. For example,
        // with minSpokenCount 3 a spoken count of 2 skips sharing, and with minRatio 0.5 a ratio
        // of 0.4 skips it.
        if(!settings.enabled 
                || !UrlUtils.isUrl(url, true) 
                || player.getSpokenCount()<settings.minSpokenCount
                || !(player.getProgressRatio()>=settings.minRatio)) {
            // sharing disabled or ask fails requirements
        } else {
            // No dialog is shown on this path, so pending stays false and the method returns
            // false.
            if(settings.askedBefore || settings.disableAsk) {
                // just send throught the background thread
                tweet();
            } else {
                dialogHelper.showDialogResWithNegative(
                            R.string.app_name_long, 
                            R.string.ask_for_tweet, 
                            R.string.ok, positiveListener, 
                            R.string.cancel, negativeListener,
                            cancelListener);
                this.finishOnDismiss = false;
                // Set only on the dialog path, so askToTweet returns true exactly when a dialog
                // was shown.
                pending = true;
            }
        }
        return pending;
    }
    
    public boolean isAskPending() {
        return this.pending;
    }
    
    /**
     * Takes effect only when a dialog listener runs; calling it when no dialog is showing has no
     * effect until the next dialog is answered.
     */
    public void setFinishOnDismiss(boolean finish) {
        this.finishOnDismiss = finish;
    }
    
    private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // The send is queued before the activity may finish; sending happens on TweetSender's
            // own thread.
            tweet();
            if(finishOnDismiss){
                finishOnDismiss = false;
                activity.finish();
            }
        }
    };
    private final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int id)
        {
            // Declining finishes the activity when asked but sends nothing.
            if(finishOnDismiss){
                finishOnDismiss = false;
                activity.finish();
            }
        }
    };
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            // Dismissing without a button (for example with back) behaves like declining.
            if(finishOnDismiss){
                finishOnDismiss = false;
                activity.finish();
            }
        }
    };   
    
    @Override
    public void onSpeechStop()
    {
        // Called on every speech stop; the result is ignored here, and callers can read it later
        // through isAskPending.
        askToTweet();
    }
    
    @Override
    public void onPlayStop()
    {
    }
    @Override
    public void onSpeechStart()
    {
    }
    @Override
    public void onSpeechPause()
    {
    }
    @Override
    public void onSpeechPlay()
    {
    }
    @Override
    public void onSpeechInitiated(boolean success)
    {
    }
    @Override
    public void onSpeechPlaying(int paragraph, int sentence,
                                Locale locale, String localeTag, String text)
    {
    }
    @Override
    public void onStateChanged(TalkPlayer.PlaybackState state)
    {
    }
    @Override
    public void onSpeechNeedInstall()
    {
    }
    @Override
    public void onSpeechPauseOnAudioBecomingNoisy()
    {
    }
    @Override
    public void onSpeechPauseOnCall()
    {
    }
    @Override
    public void onSpeechPauseOnLossFocus()
    {
    }
    @Override
    public void onSpeechPauseOnUnplug()
    {
    }

    @Override
    public void onActivityResult(int req, int res, Intent data)
    {
    }

    @Override
    public void onSpeakerReady(SpeechRequest speechRequest)
    {
    }
    
    @Override
    public void onLanguageNotAvailable(String language, Locale locale)
    {
    }
}
