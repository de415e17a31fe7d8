/*
 * Checks that KeepLoadedService stops itself only once nothing holds it. A token from keepActive
 * holds it, and so does a resumed activity until it pauses. After each step the main looper is
 * advanced by one CHECK_INTERVAL_MILLIS, which is what lets the service's periodic check run.
 */
package com.ralderel.talktext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralderel.cafecore.util2.CancelSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepLoadedServiceTest
{
    @Test
    public void staysWhileAScreenHoldsItAndStopsWhenNoneDoes()
    {
        // The hold is taken before the service starts, so its first check already finds a holder.
        CancelSource.Token screen = KeepLoadedService.keepActive();
        ServiceController<KeepLoadedService> controller =
                Robolectric.buildService(KeepLoadedService.class, new Intent()).create().startCommand(0, 1);
        KeepLoadedService service = controller.get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeepLoadedService.CHECK_INTERVAL_MILLIS));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // the player screen paused and resumed keeps it too
        screen.release();
        // The token is released and the screen resumed with no looper time between them, so no
        // check ever runs while nothing holds the service.
        KeepLoadedService.onActivityResumed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeepLoadedService.CHECK_INTERVAL_MILLIS));
        assertFalse(shadowOf(service).isStoppedBySelf());

        KeepLoadedService.onActivityPaused();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeepLoadedService.CHECK_INTERVAL_MILLIS));
        // With the token released and the screen paused, the next check finds no holder and the
        // service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
