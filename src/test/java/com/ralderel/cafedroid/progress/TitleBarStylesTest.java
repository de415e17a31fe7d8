/*
 * Builds an activity whose root has three children, with the anchor in the middle, and checks that
 * TitleBarStyles.create inserts a gauge straight after the anchor that stays hidden until the
 * first shown update. The ProgressController posts its view changes to the main-looper handler, so
 * every check first idles the looper. The test then switches modes: TEXT and BAR change which of
 * the bar and text are visible, and they take effect at a later update rather than at setMode. A
 * ProgressForwarder is last shown passing an update through to the same controller.
 */
package com.ralderel.cafedroid.progress;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderel.cafedroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TitleBarStylesTest {

    @Test
    public void gaugeAfterTheAnchorShowsProgress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setId(View.generateViewId());
        View anchor = new View(activity);
        anchor.setId(View.generateViewId());
        root.addView(new View(activity));
        root.addView(anchor);
        root.addView(new View(activity));
        activity.setContentView(root);

        ProgressController controller = TitleBarStyles.create(new Handler(Looper.getMainLooper()), activity,
                root.getId(), anchor.getId(), TitleBarStyles.Mode.BAR_TEXT, TitleBarStyles.Size.MED);
        // After insertion the anchor sits at index 1, so the gauge takes index 2 and the former
        // third child moves to index 3.
        View gauge = root.getChildAt(2);
        assertEquals(AppResources.ViewIds.gauge_progress, gauge.getId());
        assertEquals(View.GONE, gauge.getVisibility());

        controller.update(true, 1, 0, "page", 0.25, "25%");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ProgressBar bar = gauge.findViewById(AppResources.ViewIds.gauge_progress_bar);
        TextView text = gauge.findViewById(AppResources.ViewIds.gauge_progress_text);
        assertEquals(View.VISIBLE, gauge.getVisibility());
        // The fraction is scaled by 1000: 0.25 gives 250 here, and later 0.75 gives 750 and 1
        // gives 1000.
        assertEquals(250, bar.getProgress());
        assertEquals("25%", text.getText().toString());

        // TEXT hides the bar once the display is shown again
        controller.setMode(TitleBarStyles.Mode.TEXT);
        // Hiding the display first means the following shown update is where the TEXT mode is
        // applied.
        controller.update(false, 0, 1, "page", 1, "");
        controller.update(true, 0, 1, "page", 0.5, "50%");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("50%", text.getText().toString());

        // BAR while shown shows the bar and hides the text at the next update
        controller.setMode(TitleBarStyles.Mode.BAR);
        controller.update(true, 0, 1, "page", 0.75, "75%");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
        // The bar keeps the same scaling after the mode change, so 0.75 is shown as 750.
        assertEquals(750, bar.getProgress());

        // a forwarder hands the updates on to the controller
        new ProgressForwarder(controller).update(true, 0, 1, "page", 1, "100%");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, bar.getProgress());
    }
}
