/*
 * Checks that SendEmailBuilder, given a title, a subject and one recipient, starts a chooser when
 * share is called. The chooser carries the title and wraps a plain-text ACTION_SEND intent holding
 * the subject and the recipient array.
 */
package com.ralderel.cafedroid.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SendEmailBuilderTest {

    @Test
    public void sharesAnEmailThroughAChooserWithItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SendEmailBuilder(activity).applyTitle("Send with").setSubject("Feedback")
                .addTo("dev@example.org").build().share();

        // Robolectric records started activities instead of launching them, so the chooser is read
        // back from the activity's shadow.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The email intent travels inside the chooser as its EXTRA_INTENT parcelable.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"dev@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
