/*
 * Robolectric test that the web talk screen is reachable through its action, shows the playing
 * page and drives the shared player. It starts a page playback, checks the title views, presses
 * play and toggles the keep-screen control. The @After method wipes the default preferences so the
 * keep.screen value does not reach other tests.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebTalkActivityTest
{
    @After
    public void forgetTheSettings()
    {
        // the next tests start from the default settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void opensByItsIntentAndControlsThePlayer()
    {
        Intent intent = new Intent("talktexts.action.WEB_TALK");
        // Resolving through the package manager checks the manifest's intent filter for the
        // action, not just that the class exists.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(WebTalkActivity.class.getName(), found.activityInfo.name);

        // Starting from 0, the later flag check shows what the keep-screen button did.
        BaseActivity.settings.prefs.edit().putInt("keep.screen", 0).commit(); // the screen may sleep
        WebTalkActivity web = Robolectric.buildActivity(WebTalkActivity.class, intent).setup().get();
        App.player.startPlayback(0, null, "http://example.org/a", "Web page", "First line. Second line.", 0);
        // The playback's title reaches the screen only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Web page", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals(web.getString(R.string.activity_web_talk), web.getSupportActionBar().getTitle().toString());

        web.findViewById(R.id.player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play moves the shared player to PLAYING once the looper has run.
        assertEquals(TalkPlayer.PlayState.PLAYING, App.player.getState());

        web.findViewById(R.id.extra_keep_screen).performClick();
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
