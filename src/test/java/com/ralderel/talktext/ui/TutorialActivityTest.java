/*
 * Robolectric test that steps through the tutorial's hint overlays, checking that each hint points
 * at the expected player control and that a touch on the overlay moves on, until the activity
 * finishes after the twelfth.
 */
package com.ralderel.talktext.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralderel.audible.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest
{
    @Test
    public void twelveHintsInOrderEachOnItsControlEachClosedByATouch()
    {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewGroup root = (ViewGroup) tutorial.getWindow().getDecorView().getRootView();
        // One expected anchor per hint, in order: the loop button is explained by five hints in a
        // row, and View.NO_ID stands for the last hint, whose target is null.
        int[] anchors = {R.id.player_play, R.id.player_pause, R.id.player_resume, R.id.player_stop,
                R.id.player_next, R.id.player_prev, R.id.player_loop, R.id.player_loop, R.id.player_loop,
                R.id.player_loop, R.id.player_loop, View.NO_ID};
        // Advances the clock by 333 ms so that the first overlay is shown before the loop looks
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
        for (int anchor : anchors)
        {
            // the overlay lies on top of the window; its hint's target is the control explained
            View overlay = root.getChildAt(root.getChildCount() - 1);
            // The overlay is an inner class instance; this$0 is its enclosing object, which holds
            // the hint's target view.
            View target = ReflectionHelpers.getField(ReflectionHelpers.getField(overlay, "this$0"), "target");
            assertEquals(anchor, target == null ? View.NO_ID : target.getId());
            overlay.performClick();
            // Two seconds let the overlay close and the next hint appear before the next round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(tutorial.isFinishing());
    }
}
