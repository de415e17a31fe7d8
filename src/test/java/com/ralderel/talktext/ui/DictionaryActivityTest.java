package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.database.AppDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest
{
    @Before
    public void emptyTable()
    {
        // the database outlives a test: each starts with an empty dictionary
        AppDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("Dictionary", null, null);
    }

    @Test
    public void aRuleAddedAndEditedOnTheScreenChangesWhatIsSpoken() throws Exception
    {
        DictionaryActivity activity = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // no rules yet: the form is open for a new one
        assertEquals(View.VISIBLE, activity.editLayout.getVisibility());
        activity.targetInput.setText("NASA");
        activity.resultInput.setText("nasa");
        activity.languageSpinner.setSelection(1);
        activity.acceptButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.editLayout.getVisibility());
        assertEquals(1, activity.listView.getAdapter().getCount());

        // the row's edit button opens the rule in the form
        activity.listView.getAdapter().getView(0, null, activity.listView).findViewById(R.id.edit).performClick();
        assertEquals("NASA", activity.targetInput.getText().toString());
        activity.resultInput.setText("the agency");
        activity.acceptButton.performClick();

        // the player takes the reloaded settings' filter for its next text
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        App.player.attach(activity, new Handler(Looper.getMainLooper()));
        App.player.reloadSettings();
        App.player.startPlayback(0, null, null, "Title", "Then NASA said.", 0);
        App.player.playTrack();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        long end = System.currentTimeMillis() + 10000;
        while (tts.getSpokenTextList().isEmpty() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("Then the agency said.", tts.getLastSpokenText());
    }
}
