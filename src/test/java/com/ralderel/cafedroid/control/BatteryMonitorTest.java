/*
 * Checks that a listening BatteryMonitor turns sticky battery broadcasts into BatteryState reports
 * tagged with its owner value, and reports a repeated identical state only once. It also checks
 * that a monitor that does not listen still reads the last sticky broadcast when asked. Delivery
 * goes through the Robolectric main looper, so the looper is idled before the collected reports
 * are compared.
 */
package com.ralderel.cafedroid.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.ralderel.cafecore.util2.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest
{
    @Test
    public void batteryBroadcastReachesTheListener()
    {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> seen = new ArrayList<>();
        // Passing true makes this monitor listen for broadcasts; the second monitor below passes
        // false and only reads the state when getState is called.
        BatteryMonitor<String> monitor = new BatteryMonitor<>("player", context, true);
        monitor.setListener(new Listener<String, BatteryState>()
        {
            @Override
            public void handle(String owner, BatteryState state)
            {
                // Each report is the owner, level and plugged code joined by spaces, so an
                // unplugged level of 15 reads as player 15 0.
                seen.add(owner + " " + state.getLevel() + " " + state.getPlugged());
            }
        });

        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15);
        context.sendStickyBroadcast(low);
        // The identical intent is sent twice so that the second copy tests that duplicates are
        // suppressed.
        context.sendStickyBroadcast(low);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // Broadcasts wait on the main looper, so the listener sees nothing until the looper is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();

        // The same state twice is reported once.
        assertEquals("[player 15 0, player 15 2]", seen.toString());
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, monitor.getState().getPlugged());
        // Without listening, the last broadcast is read when asked.
        assertEquals(15, new BatteryMonitor<>("other", context, false).getState().getLevel());
    }
}
