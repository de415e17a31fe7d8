/*
 * Drives ConnectivityExecutor through its required order: setup, adding a task that wants the
 * Connected state, then enableOrRegister. The test registers the two receivers for the change and
 * execute actions itself, and idles the main looper so posted work runs before the alarm is
 * inspected. Firing the pending alarm lets those receivers run the task, which releases a latch.
 * Disabling afterwards must leave no alarm scheduled.
 */
package com.ralderel.cafedroid.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.ralderel.cafecore.net.NetworkPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityExecutorTest {

    @Test
    public void onlineTaskRunsWhenTheAlarmFires() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: the receivers the manifest declares
        app.registerReceiver(new ConnectivityExecutor.ConnectivityChangeAlarmTimer(),
                new IntentFilter("com.ralderel.cafedroid.net.CONNECTIVITY_CHANGE"), Context.RECEIVER_NOT_EXPORTED);
        app.registerReceiver(new ConnectivityExecutor.ExecutorBroadcastReceiver(),
                new IntentFilter("com.ralderel.cafedroid.net.CONNECTIVITY_EXECUTE"), Context.RECEIVER_NOT_EXPORTED);
        CountDownLatch ran = new CountDownLatch(1);
        // The test relies on these two values only to the extent that the scheduled alarm ends up
        // later than the current elapsed time.
        ConnectivityExecutor.setup(app, 60000, 60000);
        // The task only counts down the latch, so the await below succeeds only if the executor
        // actually ran it.
        ConnectivityExecutor.addTask(ran::countDown, NetworkPolicy.State.Connected, true);
        ConnectivityExecutor.enableOrRegister();
        assertTrue(ConnectivityExecutor.isEnabled());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() > SystemClock.elapsedRealtime());
        // Firing the alarm sends its broadcast, and idling the looper lets both registered
        // receivers handle it before the latch is awaited.
        alarms.fireAlarm(alarm);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The wait allows up to five seconds for the task to run.
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        ConnectivityExecutor.setEnabled(false);
        assertFalse(ConnectivityExecutor.isEnabled());
        // Turning the executor off must also cancel the alarm it scheduled, so none is left
        // pending.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
