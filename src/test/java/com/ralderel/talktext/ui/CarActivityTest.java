package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.ads.NullBannerAd;
import com.ralderel.talktext.App;
import com.ralderel.talktext.speech.TalkPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarActivityTest
{
    @After
    public void forgetTheSettings()
    {
        // the next tests start from the default settings
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    @Test
    public void bigTitleTransportAndKeepScreen()
    {
        BaseActivity.settings.prefs.edit().putInt("keep.screen", 0).commit(); // the screen may sleep
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        // the screen's banner and interstitial come from the ad networks' rotation
        assertTrue(car.adBanner != null && !(car.adBanner instanceof NullBannerAd));
        assertNotNull(car.adScheduler);
        App.player.startPlayback(0, null, null, "A title", "One sentence. Another sentence.", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A title", ((TextView) car.findViewById(R.id.title)).getText().toString());

        car.findViewById(R.id.player_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TalkPlayer.PlayState.PLAYING, App.player.getState());

        car.findViewById(R.id.seekbar_view_sub).performClick();
        assertEquals(car.getString(R.string.toggle_volume) + " " + App.player.getPlaybackInfo().getVolumePercent() + "%",
                ((TextView) car.findViewById(R.id.seekbar_view_text)).getText().toString());

        car.findViewById(R.id.extra_keep_screen).performClick();
        assertTrue((car.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
