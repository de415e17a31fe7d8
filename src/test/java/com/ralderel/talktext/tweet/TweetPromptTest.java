package com.ralderel.talktext.tweet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.ralderel.audible.R;
import com.ralderel.cafecore.console.LogWriter;
import com.ralderel.cafedroid.ui.util.DialogHelper;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.database.TweetQueueDao;
import com.ralderel.talktext.speech.TalkPlayer;
import com.ralderel.twitter4android.TwitterAuthorizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Proxy;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class TweetPromptTest
{
    @Test
    public void readingAUrlOffersTheTweet() throws Exception
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Handler handler = new Handler(Looper.getMainLooper());
        TalkPlayer player = App.player;
        TweetSettings settings = new TweetSettings(null, true, 1, 0.5, false, false, 100, null);
        TweetPrompt prompt = new TweetPrompt(activity, () -> settings, player, new DialogHelper(activity, handler),
                new LogWriter(Logger.getAnonymousLogger()));
        // The screen's part: its activity results reach the player.
        TalkPlayer.PlayerListener screen = (TalkPlayer.PlayerListener) Proxy.newProxyInstance(
                TalkPlayer.PlayerListener.class.getClassLoader(), new Class<?>[]{TalkPlayer.PlayerListener.class},
                (proxy, method, args) -> {
                    if( method.getName().equals("onActivityResult") )
                    {
                        player.handleActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
                    }
                    return null;
                });
        player.attach(activity, handler, screen, prompt);

        player.startPlayback(0L, null, "https://www.example.com/news/a-story", "A story", "One. Two.", 0);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        player.playTrack();
        AlertDialog dialog = TwitterAuthorizationTest.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(activity.getString(R.string.ask_for_tweet), shadowOf(dialog).getMessage().toString());

        // OK queues the tweet of the page read (the PIN screen opens, as no account is authorized).
        TweetQueueDao dao = AppDbHelper.getInstance(activity).getTweetDao();
        int pending = dao.countPending();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TwitterAuthorizationTest.waitFor(() -> dao.countPending() > pending ? true : null);
    }
}
