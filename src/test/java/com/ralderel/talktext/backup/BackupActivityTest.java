/*
 * Drives the backup screen from start to finish. It is opened from the player's drawer, signs in,
 * and backs up the settings and a queue item. It then restores them over changed values, lists a
 * second backup above the first, removes that one and signs out. The backup folder reached through
 * NetworkConditionLegacy is deleted first, so the list starts empty. Each button finishes its work
 * later, so every click is followed by await until the screen shows the expected state.
 */
package com.ralderel.talktext.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.ralderel.cafedroid.net.condition.NetworkConditionLegacy;
import com.ralderel.audible.R;
import com.ralderel.talktext.App;
import com.ralderel.talktext.ui.PlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BackupActivityTest
{
    /**
     * Polls up to 500 times with 20 ms pauses, about ten seconds, and idles the main looper each
     * round so that posted results reach the screen. The final assert fails the test if the
     * condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception
    {
        for (int i = 0; i < 500 && !done.call(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Restore needs a chosen row and the "sure" box ticked; this sets both.
     */
    private static void choose(final BackupActivity screen, int position)
    {
        screen.getListView().setItemChecked(position, true);
        screen.sureCheckBox.setChecked(true);
    }

    @Test
    public void signsInBacksUpRestoresAndRemoves() throws Exception
    {
        new NetworkConditionLegacy().delete("/backup");
        // The backup must carry these preference values and this item. Both are changed or deleted
        // below before the restore.
        App.settings.prefs.edit().putString("ui.theme", "dark").putBoolean("auto", true).commit();
        final long id = App.database.addItem("Kept head", "Kept body", false);

        // opened from the player's drawer
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        NavigationView drawer = (NavigationView) player.findViewById(R.id.nav_view);
        player.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_backup));
        Intent opened = shadowOf(player).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), opened.getComponent().getClassName());
        final BackupActivity screen = Robolectric.buildActivity(BackupActivity.class, opened).setup().get();
        assertFalse(screen.backupButton.isEnabled());
        screen.loginButton.performClick();
        // Login enables the backup button, and the shown account name is expected to equal the
        // JVM's user.name property.
        await(() -> screen.loggedIn && screen.backupButton.isEnabled());
        assertEquals(System.getProperty("user.name"), screen.emailText.getText().toString());

        screen.backupButton.performClick();
        await(() -> screen.hasBackups);
        String name = (String) screen.getListAdapter().getItem(0);
        // The name is the date, the time to the second, the device id and the device name, joined
        // by underscores. Because it begins with the date and time, a later backup sorts after an
        // earlier one as a string, which the compareTo check below relies on.
        assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d_" + App.device.id + "_" + App.deviceName));

        // restore waits for "sure"; the settings and the queue come back
        App.settings.prefs.edit().putString("ui.theme", "light").putBoolean("auto", false).commit();
        App.database.deleteItems(id);
        assertFalse(screen.restoreButton.isEnabled());
        choose(screen, 0);
        screen.restoreButton.performClick();
        // Restore unticks the sure box when done, so the wait covers both the item's return and
        // the cleared box.
        await(() -> App.database.findItem(id) != null && !screen.sureCheckBox.isChecked());
        assertEquals("dark", App.settings.getString("ui.theme", null));
        assertTrue(App.settings.getBoolean("auto", false));
        assertEquals("Kept body", App.database.findItem(id).body);

        // a second backup lists first; removing it leaves the first
        Thread.sleep(1000);
        screen.backupButton.performClick();
        await(() -> screen.getListAdapter().getCount() == 2);
        String newer = (String) screen.getListAdapter().getItem(0);
        assertTrue(newer.compareTo(name) > 0);
        choose(screen, 0);
        screen.removeButton.performClick();
        await(() -> screen.getListAdapter().getCount() == 1);
        assertEquals(name, screen.getListAdapter().getItem(0));

        screen.logoutButton.performClick();
        // Logout clears both flags, and no account is stored afterward.
        await(() -> !screen.loggedIn && !screen.hasBackups);
        assertNull(new NetworkConditionLegacy().getAccount());
    }
}
