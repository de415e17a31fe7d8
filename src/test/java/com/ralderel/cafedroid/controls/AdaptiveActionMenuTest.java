/*
 * Checks that AdaptiveActionMenu bases an item's first selection count on the item's place in the
 * menu, reading the stored count from the preferences file named after the menu's name.
 */
package com.ralderel.cafedroid.controls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveActionMenuTest {

    @Test
    public void aFirstClickCountsOnFromTheItemsPlace() {
        Context context = RuntimeEnvironment.getApplication();
        Menu menu = new RoboMenu(context);
        for (int id = 1; id <= 4; id++) {
            menu.add(0, id, 0, "item " + id);
        }
        // The name test selects the preferences file cafedroid.AdaptiveActionMenu.test that is
        // read back below.
        AdaptiveActionMenu adaptiveMenu = new AdaptiveActionMenu(context, "test", 1, 1, 0);
        adaptiveMenu.applyAdaptiveOrder(menu);

        // the third of four items starts at 2, so its first click makes 3
        adaptiveMenu.recordSelection(menu.getItem(2));
        // The item at index 2 was added with id 3, which is why the count is stored under the key
        // 3.
        assertEquals(3, context.getSharedPreferences("cafedroid.AdaptiveActionMenu.test", Context.MODE_PRIVATE)
                .getInt("3", 0));
    }
}
