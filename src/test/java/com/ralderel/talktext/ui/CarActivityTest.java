/*
 * Robolectric tests of the car screen, each building CarActivity on top of the shared App.player
 * and App.database and driving it by clicks on its views, then checking the player's state, the
 * texts shown and the window flags. The second test fills the read queue, sets advance mode and a
 * charged battery, then steps the main looper one task at a time, so the engine is still on the
 * first sentence when pin and forward are pressed. The @After method clears the default
 * preferences and the ReadQueue table, since both outlive a test in the same process.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.ads.NullBannerAd;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;
import com.ralderel.talktext.speech.TalkPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest
{
    /**
     * Runs after every test here; commit writes the cleared preferences synchronously, so they are
     * gone before the next test reads them.
     */
    @After
    public void forgetTheSettings()
    {
        // the next tests start from the default settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        // Queue rows left by one test would be played or counted by the next; the second test's
        // unreadIds check needs a queue holding only its own two items.
        AppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("ReadQueue", null, null);
    }

    @Test
    public void bigTitleTransportAndKeepScreen()
    {
        BaseActivity.settings.prefs.edit().putInt("keep.screen", 0).commit(); // the screen may sleep
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        // the screen's banner and interstitial come from the ad networks' rotation
        assertTrue(car.adBanner != null && !(car.adBanner instanceof NullBannerAd));
        assertNotNull(car.adScheduler);
        // Loads a title and text straight into the shared player, not through the queue; idle lets
        // the posted update reach the title view.
        App.player.startPlayback(0, null, null, "A title", "One sentence. Another sentence.", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A title", ((TextView) car.findViewById(R.id.title)).getText().toString());

        car.findViewById(R.id.player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TalkPlayer.PlayState.PLAYING, App.player.getState());

        // The minus button lowers the volume, and the label is rebuilt from the percentage the
        // volume control reports, so the check holds whatever the starting level was.
        car.findViewById(R.id.seekbar_view_sub).performClick();
        assertEquals(car.getString(R.string.toggle_volume) + " " + App.player.getVolumeControl().getVolumePercent() + "%",
                ((TextView) car.findViewById(R.id.seekbar_view_text)).getText().toString());

        // keep.screen was 0 when the screen was built, so the flag can only be set here because of
        // this click.
        car.findViewById(R.id.extra_keep_screen).performClick();
        assertTrue((car.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void pinKeepsTheQueueItemAndForwardPlaysTheNextOne() throws Exception
    {
        // Marks the default locale as available to the shadow engine, so the player has a voice
        // for the queued texts.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // the next item plays only with the battery well charged
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The returned id of the first item is kept so that its keep flag and its place can be
        // looked up after pin and forward.
        final long first = App.database.addItem("First", "One. Then more of the first. And more.", false);
        App.database.addItem("Second", "Two. Then more of the second. And more.", false);
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        App.player.updateLoopMode(TalkPlayer.LoopMode.Advance); // for this run only: not stored
        // the texts are fetched from no web page: no fetch of this test outlives it
        App.settings.prefs.edit().putString("web.network", "0").commit();
        App.settings.reload();
        App.player.reloadSettings();
        final ShadowTextToSpeech tts = PlayerActivityTest.engineUp();
        App.player.playNext(); // the queue's play
        // one task at a time, so that the engine does not yet report "One." done
        PlayerActivityTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).runOneTask();
            return tts.getSpokenTextList().contains("One.");
        }, false);

        // Pin acts on the item being played, which is the first one while "One." is still being
        // spoken.
        car.findViewById(R.id.extra_pin_text).performClick();
        // the engine has not yet reported the sentence done: "One." is still being spoken
        PlayerActivityTest.waitFor(() -> App.database.findItem(first).keep, false);

        // Forward leaves the first item part-read and loads the second from the queue.
        car.findViewById(R.id.extra_fwd_queue).performClick();
        // the main looper stays still: the engine reports nothing done, so "Two." goes on
        PlayerActivityTest.waitFor(() -> tts.getSpokenTextList().contains("Two."), false);
        // the item left goes back to the end of the queue, unread
        assertArrayEquals(new long[]{first}, App.database.unreadIds());
    }
}
