package com.ralderel.talktext.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.ui.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TestLoopRunnerTest
{
    @Test
    public void theLoopPlaysItsTextAndEndsWithTheSpeech() throws Exception
    {
        Intent loop = new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 1);
        PlayerActivity host = Robolectric.buildActivity(PlayerActivity.class, loop).setup().get();

        Intent play = null;
        for (int i = 0; i < 250 && play == null; i++)
        {
            Thread.sleep(20);
            play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // other screens the host may open on its start (an ad, a tip's page) are passed over
            play = (play == null || "talktexts.action.PLAY".equals(play.getAction())) ? play : null;
        }
        assertEquals("talktexts.action.PLAY", play.getAction());
        assertEquals(host.getString(R.string.test_loop_title) + " [1]", play.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(host.getString(R.string.test_loop_body), play.getStringExtra(Intent.EXTRA_TEXT));

        // the speech engine reports the end: the loop ends with its screen
        for (int i = 0; i < 250 && !host.isFinishing(); i++)
        {
            App.player.onSpeechStop();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(host.isFinishing());
    }
}
