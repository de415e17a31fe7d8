/*
 * Robolectric tests of the main player screen. Each test opens PlayerActivity through share or
 * start, which keep the built ActivityController in the static screen so that closeScreen can tear
 * it down afterwards. Tests drive the shared App.player, which is also the activity's
 * speechController, through clicks, dialogs, media-button intents and activity callbacks. The
 * shadow text-to-speech engine does nothing on its own: engineUp reports it ready, and waitFor
 * polls a condition, idling the main looper only when asked, so a test decides whether the
 * engine's done-reports get delivered. rows and at read back the listed paragraphs and the
 * player's position; CarActivityTest reuses engineUp and waitFor.
 */
package com.ralderel.talktext.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.support.design.widget.NavigationView;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.ListView;

import com.ralderel.audible.R;
import com.ralderel.cafedroid.speech.SpeechPlayerReceiver;
import com.ralderel.cafedroid.telemetry.Telemetry;
import com.ralderel.talktext.App;
import com.ralderel.talktext.KeepLoadedService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import com.ralderel.talktext.speech.TalkPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest
{
    /** Opens the player as a share from another app would. */
    static PlayerActivity share(String subject, String text)
    {
        // Makes the default locale speakable and sets the music stream to 5, so the volume tests
        // start from a known level with room to go up and down.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A text/plain ACTION_SEND carrying the subject as the title and the text to read.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        // the loop mode is kept between runs (and tests): start from off
        App.player.setLoopMode(TalkPlayer.LoopMode.LoopOff);
        return start(intent);
    }

    /**
     * Set by every start; each test must open a screen through start, because closeScreen works on
     * whatever this holds.
     */
    static ActivityController<PlayerActivity> screen;

    static PlayerActivity start(Intent intent)
    {
        // setup takes the activity through creation to resumed and visible; idle then runs
        // anything it posted before the activity is handed back.
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Plays the engine's part: it comes up. */
    static ShadowTextToSpeech engineUp()
    {
        // Takes the latest TextToSpeech instance, so it must be called after the screen has
        // created its engine.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @After
    public void closeScreen()
    {
        // Tests that already destroyed the screen themselves are skipped here, so the controller
        // is not taken through destroy twice.
        if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // The default form idles the main looper, so engine callbacks and posted UI work keep
        // running while waiting.
        waitFor(condition, true);
    }

    /** Waits, running the main looper (where the engine reports an utterance done) only with idle. */
    static void waitFor(Callable<Boolean> condition, boolean idle) throws Exception
    {
        // Ten-second limit; the assert fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle after the condition holds drains whatever was still posted.
        if (idle) shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(PlayerActivity activity)
    {
        // Each adapter item's toString is trimmed, so a paragraph is compared without surrounding
        // spaces or breaks.
        ListAdapter adapter = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i).toString().trim());
        return rows;
    }

    @Test
    public void sharedTextIsSpokenAndItsParagraphsListed() throws Exception
    {
        // The blank line splits the text: "One. Two." and "Three." are listed as two rows, while
        // the sentences are spoken one by one.
        PlayerActivity activity = share("Shared", "One. Two.\n\nThree.");
        final TalkPlayer player = activity.speechController;
        assertTrue(App.player == player);
        assertEquals(asList("One. Two.", "Three."), rows(activity));
        // The title shown is the subject followed by a bracketed part; only that prefix is
        // checked.
        assertTrue(activity.titleView.getText().toString().startsWith("Shared ["));

        final ShadowTextToSpeech tts = engineUp();
        activity.findViewById(R.id.player_play).performClick();
        // Without idling, the engine's done-report for the first sentence is never delivered, so
        // exactly one sentence has been spoken when pause is pressed.
        waitFor(() -> tts.getSpokenTextList().size() == 1, false);
        activity.findViewById(R.id.player_pause).performClick();
        // Idling now lets the engine report and the pause take effect.
        waitFor(() -> !player.isSpeechPlaying(), true);
        assertEquals(TalkPlayer.PlayState.PAUSED, player.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_resume).getVisibility());

        activity.findViewById(R.id.player_resume).performClick();
        // READY after resume means the text was spoken to its end; the last three spoken are the
        // three sentences in order, whatever was spoken before the pause.
        waitFor(() -> player.getState() == TalkPlayer.PlayState.READY, true);
        assertEquals(asList("One.", "Two.", "Three."), tts.getSpokenTextList().subList(tts.getSpokenTextList().size() - 3, tts.getSpokenTextList().size()));
        assertTrue(player.getStoredChars() > 0);

        // wrapped lines join; bullet lines and NEL breaks stay
        activity.playText("List", "Wrapped\nline. Items:\n\u2022 one.\n\u2022 two.\n\u0085After.");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Wrapped line. Items:\n\u2022 one.\n\u2022 two.\nAfter."), rows(activity));
    }

    /** Fills the go-to dialog (0 percent, 1 paragraph, 2 sentence) and accepts it. */
    @SuppressWarnings("deprecation")
    static void goTo(PlayerActivity activity, int type, String value)
    {
        // Takes the newest dialog Robolectric recorded, so nothing else may open a dialog between
        // this click and the next line.
        activity.findViewById(R.id.extraGoTo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.go_to_type)).setSelection(type);
        ((EditText) dialog.findViewById(R.id.go_to_value)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String at(TalkPlayer player)
    {
        // Position as paragraph/sentence, sentence counted from 0 within the paragraph; "2/1" is
        // the second sentence of paragraph 2.
        return player.getCurrentSource().paragraph + "/" + player.getCurrentSource().sentence;
    }

    @Test
    public void goToSearchAndPreviousNextMoveInTheText()
    {
        // Traced below: paragraph 3 is "Five two."; sentence 3 of the whole text, counting One,
        // Two, Three, Four from 0, is "Four." at 2/1; 50 percent lands on "Three." at 2/0.
        PlayerActivity activity = share("Moves", "One. Two.\n\nThree. Four.\n\nFive two.");
        TalkPlayer player = activity.speechController;
        goTo(activity, 1, "3");
        assertEquals("3/0", at(player));
        // sentences count over the whole text, from 0
        goTo(activity, 2, "3");
        assertEquals("2/1", at(player));
        goTo(activity, 0, "50");
        assertEquals("2/0", at(player));

        // "two" is in paragraphs 1 and 3: the previous button searches backwards
        activity.searchEdit.setText("two");
        activity.findViewById(R.id.searchPrev).performClick();
        // Searching back from 2/0 for "two" finds "Two." at 1/1, not "Five two." ahead.
        assertEquals("1/1", at(player));
        activity.searchEdit.setText("five");
        activity.findViewById(R.id.searchNext).performClick();
        assertEquals("3/0", at(player));
        // No "five" comes before 3/0, so two backward searches leave the position where it was.
        activity.findViewById(R.id.searchPrev).performClick();
        activity.findViewById(R.id.searchPrev).performClick();
        assertEquals("3/0", at(player));

        // by paragraph, then by sentence with the phrase toggle
        activity.findViewById(R.id.player_prev).performClick();
        // Without the phrase toggle, prev moves a whole paragraph, from 3/0 to 2/0.
        assertEquals("2/0", at(player));
        activity.togglePhrase.setChecked(true);
        // With the toggle on, next and prev move one sentence: 2/0 to 2/1, then across the
        // paragraph boundary to 3/0, and back to 2/1.
        activity.findViewById(R.id.player_next).performClick();
        assertEquals("2/1", at(player));
        activity.findViewById(R.id.player_next).performClick();
        assertEquals("3/0", at(player));
        activity.findViewById(R.id.player_prev).performClick();
        assertEquals("2/1", at(player));

        // a long press on a paragraph goes there
        ListView list = activity.findViewById(android.R.id.list);
        // List position 0 is paragraph 1, so the long press goes to 1/0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("1/0", at(player));
    }

    @Test
    public void loopModesCycleAndTheNextQueueItemPlaysAtTheEnd() throws Exception
    {
        PlayerActivity activity = share("First", "Only one.");
        ImageButton loop = activity.findViewById(R.id.player_loop);
        List<TalkPlayer.LoopMode> modes = new ArrayList<>();
        // Five clicks walk the whole cycle from LoopOff back to LoopOff.
        for (int i = 0; i < 5; i++)
        {
            loop.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            modes.add(activity.speechController.getLoopMode());
        }
        assertEquals(asList(TalkPlayer.LoopMode.LoopOn, TalkPlayer.LoopMode.LoopOne, TalkPlayer.LoopMode.Advance,
                TalkPlayer.LoopMode.Shuffle, TalkPlayer.LoopMode.LoopOff), modes);
        // The button's content description follows the mode, so after the full cycle it reads the
        // loop-off text.
        assertEquals(activity.getString(R.string.description_player_button_loop_off), loop.getContentDescription());

        // advance, with the battery well charged
        for (int i = 0; i < 3; i++) loop.performClick();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The item is queued after the screen opened; advance takes it from the database when
        // "Only one." ends.
        App.database.addItem("Next", "Queued text.", false);
        final ShadowTextToSpeech tts = engineUp();
        activity.findViewById(R.id.player_play).performClick();
        waitFor(() -> tts.getSpokenTextList().contains("Queued text."));
        assertEquals(asList("Only one.", "Queued text."), tts.getSpokenTextList());
        // The list now shows the queued item's text in place of the shared one.
        assertEquals(asList("Queued text."), rows(activity));

        // with a low battery the next item is loaded but waits, paused
        final TalkPlayer player = activity.speechController;
        waitFor(() -> !player.isAutoAdvance());
        // nothing left in the queue: the player ends as with the loop off
        waitFor(() -> player.getState() == TalkPlayer.PlayState.READY);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 5).putExtra(BatteryManager.EXTRA_SCALE, 100));
        App.database.addItem("Last", "Waiting text.", false);
        // The new item reaches the screen but is never spoken: the player stops in PAUSED instead.
        activity.findViewById(R.id.player_play).performClick();
        waitFor(() -> player.getState() == TalkPlayer.PlayState.PAUSED);
        assertEquals(asList("Waiting text."), rows(activity));
        assertTrue(!tts.getSpokenTextList().contains("Waiting text."));
    }

    @Test
    public void volumePanelAndTimers()
    {
        PlayerActivity activity = share("Volume", "Some text.");
        TalkPlayer player = activity.speechController;
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        activity.findViewById(R.id.toggleVolume).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbar_view).getVisibility());

        // Add, the volume-up key, then sub make a net rise of one step; starting from the 5 that
        // share set, the stream ends at 6.
        int start = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        activity.findViewById(R.id.seekbar_view_add).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.findViewById(R.id.seekbar_view_sub).performClick();
        assertEquals(start + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        String percent = player.getVolumeControl().getVolumePercent() + "%";
        assertTrue(((TextView) activity.findViewById(R.id.seekbar_view_text)).getText().toString().endsWith(percent));

        // volume 0 pauses, raising it resumes that pause
        activity.setVolumeLevel(0);
        assertEquals(TalkPlayer.PlayState.PAUSED, player.getState());
        // Raising the level from 0 to 3 takes the player from PAUSED back to PLAYING.
        activity.setVolumeLevel(3);
        assertEquals(TalkPlayer.PlayState.PLAYING, player.getState());
        activity.findViewById(R.id.player_stop).performClick();

        // the stop timer goes 5, 10 … minutes; the sleep timer fades the volume
        activity.findViewById(R.id.extraTimerImage).performClick();
        // The image tap starts the stop timer at 5 minutes, and one tap on its text steps it to
        // 10, shown as "10m".
        activity.findViewById(R.id.extraTimerText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10m", ((Button) activity.findViewById(R.id.extraTimerText)).getText().toString());
        activity.findViewById(R.id.extraSleepImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.extraSleepText).getVisibility());
        assertTrue(((Button) activity.findViewById(R.id.extraSleepText)).getText().toString().endsWith("%"));
    }

    @Test
    public void textPanelCopiesPastesCutsSavesSendsAndSharesTheLink() throws Exception
    {
        PlayerActivity activity = share("Panel", "Keep this text.");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the player's whole source text on the clipboard.
        activity.findViewById(R.id.extra_copy).performClick();
        assertEquals("Keep this text.", clipboard.getText().toString());

        clipboard.setText("Pasted words.");
        activity.findViewById(R.id.extra_paste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Pasted words."), rows(activity));
        // Cut empties the player's text, so the paste that follows is what brings back the text
        // that is saved and sent.
        activity.findViewById(R.id.extra_cut).performClick();
        assertEquals("", activity.speechController.getSourceText());
        activity.findViewById(R.id.extra_paste).performClick();

        activity.findViewById(R.id.extra_save).performClick();
        // Exactly one file is expected, which holds only if the documents directory was empty
        // before the save.
        File[] saved = App.getDocumentsDir().listFiles();
        assertEquals(1, saved.length);
        assertEquals("Pasted words.", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8).trim());

        activity.findViewById(R.id.extraSendTo).performClick();
        // Send-to starts a chooser; the send intent itself travels inside the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pasted words.", send.getStringExtra(Intent.EXTRA_TEXT));

        // an article read from the web: its link is shared
        activity.speechController.startPlayback(0, null, "http://127.0.0.1/article", "An article", "Its text.", 0);
        activity.findViewById(R.id.extraShareLink).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/article", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLinkIsAddedToAGivenTextAndNoTextKeepsTheCurrentOne()
    {
        PlayerActivity activity = share("Linked", "Its text.");
        // The player sees the setting only after both reloads: App.settings first, then
        // player.reloadSettings.
        App.settings.prefs.edit().putBoolean("web.append.url", true).commit();
        App.settings.reload();
        TalkPlayer player = activity.speechController;
        player.reloadSettings();
        player.startPlayback(0, null, "http://127.0.0.1/article", "An article", "Its text.", 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> linked = rows(activity);
        // With web.append.url on, the link is added as a second row after the text.
        assertEquals(2, linked.size());
        assertEquals("Its text.", linked.get(0));

        // Same link with a null title and null text: the current text and its rows stay as they
        // were.
        player.startPlayback(0, null, "http://127.0.0.1/article", null, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(linked, rows(activity));
    }

    @Test
    public void editorEditsTheTextAndTheEditedTextPlays()
    {
        PlayerActivity activity = share("Edit", "Old words.");
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The editor item starts an activity for a result, passing the current text as EXTRA_TEXT.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_editor));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("Old words.", edit.intent.getStringExtra(Intent.EXTRA_TEXT));

        // The editor is built from that same intent, as the system would start it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit.intent).setup().get();
        TextView text = editor.findViewById(R.id.textEditor);
        float size = text.getTextSize();
        editor.onMenuItemClick(new RoboMenuItem(R.id.editor_action_font_inc));
        assertTrue(text.getTextSize() > size);
        text.setText("New words.");
        editor.onMenuItemClick(new RoboMenuItem(R.id.editor_action_save_exit));
        assertTrue(editor.isFinishing());

        // The result is not routed back on its own: the editor's result code and intent are handed
        // to the player screen by hand.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("New words."), rows(activity));

        // back from the settings the text stays
        activity.onActivityResult(7004, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("New words."), rows(activity));
        assertEquals("New words.", activity.speechController.getSourceText());
    }

    @Test
    public void mediaKeysMoveAndPauseAndNoisyAudioPauses() throws Exception
    {
        PlayerActivity activity = share("Keys", "One. Two.\n\nThree. Four.");
        final TalkPlayer player = activity.speechController;
        final ShadowTextToSpeech tts = engineUp();
        activity.findViewById(R.id.player_play).performClick();
        // The looper is not idled, so speech stays on the first sentence while the media keys
        // arrive.
        waitFor(() -> tts.getSpokenTextList().size() == 1, false);
        // the system hands a media button to the receiver the manifest names: next goes to the next paragraph
        new SpeechPlayerReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        waitFor(() -> tts.getSpokenTextList().size() == 2, false);
        // Next skips "Two." and starts the paragraph "Three. Four.", so the second utterance is
        // "Three."
        assertEquals(asList("One.", "Three."), tts.getSpokenTextList());
        new SpeechPlayerReceiver().onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        waitFor(() -> player.getState() == TalkPlayer.PlayState.PAUSED, true);

        activity.findViewById(R.id.player_resume).performClick();
        // Resume speaks one more utterance before the noisy-audio broadcast arrives.
        waitFor(() -> tts.getSpokenTextList().size() == 3, false);
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast the system sends when audio output is about
        // to switch to the device speaker; it must pause playback.
        new SpeechPlayerReceiver().onReceive(activity, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> player.getState() == TalkPlayer.PlayState.PAUSED, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_resume).getVisibility());
    }

    @Test
    public void theLastSessionReturnsOnTheNextStart()
    {
        share("Last", "Read me again.");
        // The first screen is fully closed, so the next start is a fresh launch.
        screen.pause().stop().destroy();
        // a new process: no speech held
        App.player.releaseSpeech();
        // ACTION_MAIN carries no text, so the rows and title can come only from the stored last
        // session.
        PlayerActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(asList("Read me again."), rows(activity));
        assertEquals("Last", activity.speechController.getSourceTitle());
    }

    @Test
    public void crashReportsAreOnUnlessTheSettingsTurnThemOff()
    {
        share("Reports", "Text.");
        // The reporter in use is told apart only by its class's simple name.
        assertEquals("FirebaseCrashReporter", Telemetry.getCrashReporter().getClass().getSimpleName());
        screen.pause().stop().destroy();

        // The setting is committed before the second share, and the reporters checked after that
        // start follow it.
        App.settings.prefs.edit().putBoolean("advanced.disable.analitics", true).commit();
        share("Reports", "Text.");
        assertEquals("NullCrashReporter", Telemetry.getCrashReporter().getClass().getSimpleName());
        assertEquals("NullEventLogger", Telemetry.getEventLogger().getClass().getSimpleName());
    }

    @Test
    public void theKeepLoadedServiceRunsWhileTheScreenIsVisible()
    {
        // not running yet (an earlier test may have left one)
        Robolectric.buildService(KeepLoadedService.class).create().destroy();
        share("Service", "Text.");
        // Robolectric only records the start request; the service is then built from the recorded
        // intent and given a start command by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepLoadedService.class.getName(), started.getComponent().getClassName());
        ServiceController<KeepLoadedService> service =
                Robolectric.buildService(KeepLoadedService.class, started).create().startCommand(0, 1);
        // A minute of looper time while the screen is still resumed, and the service has not
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(!shadowOf(service.get()).isStoppedBySelf());

        // Once the screen is paused and stopped, another minute is enough for the service to stop
        // itself.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
