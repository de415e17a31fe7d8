/*
 * Robolectric tests that drive the settings screen by clicking and checking its preferences, then
 * look at what reached the shared App.player, App.settings and the started intents. Each test
 * opens screens through open, which keeps their controllers in screens so that the @After method
 * can take them down and wipe the default shared preferences; without that, the next test would
 * see the changed settings. The player is static and shared, so the tests call reloadSettings
 * themselves before reading its state, as the real player screen does.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.net.ConnectivityExecutor;
import com.ralderel.cafedroid.preference.PreferenceSummaryFormatter;
import com.ralderel.cafedroid.speech.SpeechEngine;
import com.ralderel.talktext.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /**
     * Every controller opened by open in the current test, in order; they are torn down only in
     * forgetTheSettings, so several screens can be alive at once, as the deep-link checks need.
     */
    private final List<ActivityController<SettingsActivity>> screens = new ArrayList<>();

    @After
    public void forgetTheSettings()
    {
        // the screens close, and the next tests start from the default settings
        for (ActivityController<SettingsActivity> screen : screens) screen.pause().stop().destroy();
        // commit rather than apply, so the clear is written before the next test builds its
        // screens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * The page is the intent's action: null opens the top screen, while a key such as "morse"
     * opens that sub-screen directly; setup drives the activity through create, start and resume
     * before returning it.
     */
    private SettingsActivity open(String page)
    {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(page)).setup();
        // Kept so the teardown can pause, stop and destroy it.
        screens.add(controller);
        return controller.get();
    }

    @Test
    public void preferenceClicksRunTheirActionsAndChangesReachTheApp()
    {
        App.player.reloadSettings(); // as the player screen that opens the settings has done
        SettingsActivity settings = open(null);
        // The result code is already set once setup has returned, before any preference is
        // touched.
        assertEquals(7004, shadowOf(settings).getResultCode());
        // premium-only preferences are off without a purchase
        assertFalse(settings.findPreference("voice.mp3").isEnabled());

        // the feedback preference mails with the app's version in the subject
        click(settings, "about.feedback");
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().contains(App.versionName));

        // backup opens its screen; cleaning the cache runs here and starts nothing
        click(settings, "backup");
        assertEquals("com.ralderel.talktext.backup.BackupActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "cache.size");
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertEquals(0, App.player.getWebCache().getSize());

        // shrinking the database shows its new size; revoking Twitter forgets the access and the name
        App.settings.prefs.edit().putString("db.size", "?").putString("accessToken", "token")
                .putString("accessSecret", "secret").putString("twitter.screenName", "reader").commit();
        click(settings, "db.size");
        // The "?" placeholder is stored first, so this passes only if the click rewrote the value
        // with a size ending in "B".
        assertTrue(App.settings.prefs.getString("db.size", "?").endsWith("B"));
        click(settings, "twitter.screenName");
        // Either key surviving fails the test: revoking must drop both the screen name and the
        // access token.
        assertFalse(App.settings.prefs.contains("twitter.screenName") || App.settings.prefs.contains("accessToken"));

        // turning the queue download on schedules it when online
        ((ListPreference) settings.findPreference("auto.getweb.mode")).setValue("1");
        ((CheckBoxPreference) settings.findPreference("queue.auto.download")).setChecked(true);
        // Runs whatever the changes posted to the main looper, so the ConnectivityExecutor check
        // sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConnectivityExecutor.isEnabled());

        // the screen lock asks to become the device's admin
        ((CheckBoxPreference) settings.findPreference("auto.screen.lock")).setChecked(true);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(settings).getNextStartedActivity().getAction());

        // the deep links open their pages
        assertEquals("morse", open("morse").getPreferenceScreen().getKey());
        assertEquals("lang.avaliables", open("lang.avaliables").getPreferenceScreen().getKey());

        // a click listener set on a preference stays when its value changes
        Preference port = settings.findPreference("proxy.port");
        Preference.OnPreferenceClickListener listener = preference -> true;
        port.setOnPreferenceClickListener(listener);
        // The write goes straight to the shared preferences, not through the preference, yet the
        // summary becomes "8080"; the screen reformats on preference changes and must keep the
        // listener set on the object while it does.
        App.settings.prefs.edit().putString("proxy.host", "proxy.example.org").putString("proxy.port", "8080").commit();
        assertEquals("8080", port.getSummary().toString());
        assertSame(listener, port.getOnPreferenceClickListener());
        // a summary with both the value and another setting shows both
        port.setSummary("%s on ${proxy.host}");
        // Reformats by hand after the template was set: "%s" takes the port value and
        // ${proxy.host} takes the proxy.host setting, giving "8080 on proxy.example.org".
        new PreferenceSummaryFormatter(settings, false).formatByKey("proxy.port");
        assertEquals("8080 on proxy.example.org", port.getSummary().toString());
    }

    @Test
    public void outputSettingsChooseWhatThePlayerSpeaksWith()
    {
        // The car screen stays open through the test; at the end its play button's icon shows
        // which output the player chose.
        CarActivity car = Robolectric.buildActivity(CarActivity.class).setup().get();
        SettingsActivity settings = open(null);
        // Trace of the choice: Morse on with vibration gives MorseVibrator, vibration off gives
        // MorseSound, and Morse off falls back to VoiceSpeech.
        check(settings, "morse.enabled", true);
        check(settings, "morse.vibrate", true);
        assertEquals(SpeechEngine.EngineType.MorseVibrator, speakWithTheSettings());
        check(settings, "morse.vibrate", false);
        assertEquals(SpeechEngine.EngineType.MorseSound, speakWithTheSettings());
        check(settings, "morse.enabled", false);
        check(settings, "lang.detect", true);
        assertEquals(SpeechEngine.EngineType.VoiceSpeech, speakWithTheSettings());
        // Reads the player's private speaker field and its detectLanguage flag by reflection, to
        // see that lang.detect reached the voice engine.
        assertTrue((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(App.player, "speaker"), "detectLanguage"));

        // a buyer's audio-file output: the player offers to play into the file
        App.settings.prefs.edit().putBoolean("voice.mp3", true).commit();
        // The preference was written directly, so App.settings is told of the change by its key.
        App.settings.onChanged("voice.mp3");
        speakWithTheSettings();
        shadowOf(Looper.getMainLooper()).idle();
        // its audio files go to a folder named after the title
        assertTrue(new File(App.getDocumentsDir(), "A title").isDirectory());
        ImageButton play = car.findViewById(R.id.player_play);
        assertEquals(R.drawable.ic_player_audio_file, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sets a checkbox as a user would, then idles the main looper so the change's listeners have
     * run before the next step.
     */
    private static void check(SettingsActivity settings, String key, boolean checked)
    {
        ((CheckBoxPreference) settings.findPreference(key)).setChecked(checked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reloads the settings, starts a fixed title and text at position 0 and returns the engine
     * type the player picked; each call restarts playback, so the result follows the latest
     * settings.
     */
    private static SpeechEngine.EngineType speakWithTheSettings()
    {
        App.player.reloadSettings(); // as the player screen does when the settings return
        App.player.startPlayback(0, null, null, "A title", "Some text to read.", 0);
        return App.player.getSpeechMode();
    }

    /**
     * Clicks through the preference itself so its click handling runs as it would for a tap;
     * performClick needs the owning preference screen.
     */
    private static void click(SettingsActivity settings, String key)
    {
        Preference preference = settings.findPreference(key);
        preference.performClick(settings.getPreferenceScreen());
    }
}
