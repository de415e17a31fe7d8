/*
 * Counts down a sleep time in whole minutes and can fade the player's volume step by step down to
 * a floor level before that time ends. adjustTimer is the entry point: without increment it pushes
 * the deadline to the next multiple of five minutes, switching it off past 60, and starts a
 * once-a-minute check; with increment it raises the fade floor and restarts the fade. Both
 * periodic tasks run on one daemon Timer and re-enter through expire and stepVolumeDown, which
 * share endTime and the volume counters under one lock. Each path reports the remaining minutes
 * and the floor-to-max volume ratio to the host through updateProgress.
 */
package com.ralderel.talktext.speech;

import android.util.Log;

import com.ralderel.cafedroid.control.VolumeControl;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SleepTimer
{
    /**
     * Taken by adjustTimer and by both timer callbacks, so changes to endTime, the volume counters
     * and the two task fields happen one thread at a time.
     */
    private final Object lock = new Object();
    /**
     * Deadline on the System.nanoTime clock; 0 or any past value means no time is left.
     */
    private volatile long endTime = 0;
    /**
     * A daemon thread, so a pending task does not keep the process alive; both tasks share this
     * one Timer thread and so never run at the same time.
     */
    private final Timer timer = new Timer("StopTimer", true);
    private volatile Runnable onExpire = null;
    /**
     * Floor volume level at which the fade stops; 0 means no fade.
     */
    private volatile int volumeSleep = 0;
    /**
     * Volume level the fade has reached so far, lowered by one on each fade tick.
     */
    private volatile int volumeAcum = 0;
    /**
     * Device maximum volume captured when a fade starts; the divisor in getVolumeRatio.
     */
    private volatile int volumeMax = 0;
    private TimerTask pauseTask = null;
    private TimerTask volumeTask = null;
    private final TalkPlayer host;

    public SleepTimer(TalkPlayer talkPlayer, Runnable onExpire)
    {
        this.host = talkPlayer;
        this.onExpire = onExpire;

        log("StopTimer",0);
    }

    private void cancelPauseTask()
    {
        if (pauseTask != null)
        {
            pauseTask.cancel();

            // purge drops the cancelled task from the timer queue, so repeated adjustments do not
            // leave dead entries behind.
            timer.purge();
            pauseTask = null;
            log("purgePauseTimer",0);
        }
    }

    private void cancelVolumeTask()
    {
        if (volumeTask != null)
        {
            volumeTask.cancel();

            timer.purge();
            volumeTask = null;
            log("purgeVolumeTimer",0);
        }
    }

    public void adjustTimer(boolean increment)
    {
        synchronized (lock)
        {
            long now = System.nanoTime();
            // Remaining minutes, rounded up and clamped at zero: 90 s left gives ceil(1.5) = 2,
            // and a passed deadline gives 0.
            int min = (int) Math.max(Math.ceil((endTime - now) / 60000000000.), 0);

            if(!increment)
            {
                cancelPauseTask();

                // Moves up to the next multiple of five and always adds at least one minute: 7
                // becomes 10, 10 becomes 15 and 0 becomes 5.
                min += (5-(min%5));

                // Pressing at 60 minutes gives 65, so the timer cycles back to off.
                if (min > 60)
                {
                    // there is no pause for more than 60 min
                    endTime = now;
                    min = 0; // disable
                    log("incrementTime.0",min);
                }
                else if (min > 0)
                {
                    endTime = now + min * 60000000000L; // plain nanos
                    // The first check comes after one minute and then every minute at a fixed
                    // rate, so the shown minutes refresh until expire finds the deadline passed.
                    timer.scheduleAtFixedRate(pauseTask = createPauseTask(), 1000 * 60, 1000 * 60);
                    log("incrementTime.1",min);
                }
                else
                {
                    endTime = now;
                    log("incrementTime.2",min);
                }
            }

            // This part also runs after a time change while a fade is active, because the fade
            // interval depends on the remaining time.
            if(increment || volumeSleep>0)
            {
                cancelVolumeTask();

                VolumeControl volumeControl = host.getVolumeControl();
                if (volumeControl != null)
                {
                    int volume = volumeControl.getVolume();
                    int max = volumeControl.getMaxVolume();
                    // Each increment raises the floor by one, and the modulo wraps it back to 0
                    // (off) once it reaches the current volume; at volume 4 the floor cycles 1, 2,
                    // 3, 0.
                    volumeSleep += (increment? 1:0);
                    volumeSleep = volume!=0? volumeSleep%volume:0;

                    if (volumeSleep > 0) // 0 disable
                    {
                        volumeMax=max;
                        volumeAcum=volume;
                        // lower the volume one step at a time until the end time
                        long step = Math.max(endTime - now, 0) / Math.max(volume - volumeSleep + 1, 1);
                        // The remaining time is split into volume - floor + 1 ticks: with 10
                        // minutes left, volume 10 and floor 3 that is 8 ticks of 75 s, seven of
                        // which lower the level to 3 while the last ends the fade. With no time
                        // left the step is 0 and no task is scheduled.
                        if(step>0)
                        {
                            long millis = TimeUnit.NANOSECONDS.toMillis(step);
                            // Fixed-delay schedule: the first tick comes after one interval, and
                            // each later tick comes one interval after the previous run ended.
                            timer.schedule(volumeTask = createVolumeTask(), millis, millis);
                            log("schedule VolumeTimer",0);
                        }
                    }
                    else
                    {
                        volumeSleep = 0;
                        volumeMax=0;
                        volumeAcum=0;
                        log("unschedule VolumeTimer",0);
                    }
                }
                else
                {
                    volumeSleep = 0;
                    volumeMax=0;
                    volumeAcum=0;
                }
            }
            host.updateProgress(min, getVolumeRatio());
        }
    }

    private void stepVolumeDown()
    {
        synchronized (lock)
        {
            long now = System.nanoTime();
            int min = (int) Math.max(Math.ceil((endTime - now) / 60000000000.), 0);

            if (volumeAcum > volumeSleep)
            {
                int volume = Math.max(--volumeAcum, 1);

                // Only lowers the volume. It is left alone if the user already set it lower, or
                // when the playback is gone.
                VolumeControl volumeControl = host.getVolumeControl();
                if(volumeControl != null && volume < volumeControl.getVolume())
                {
                    volumeControl.setVolume(volume);
                    Log.i("StopTimer", "volume="+volume+"("+volumeAcum+") min="+min);
                    log("timerStep.3",min);

                    // Called only after a real volume change, not on ticks where the level was
                    // left alone.
                    host.notifyStopped();
                }
            }
            else
            {
                // Reaching the floor ends the fade; volumeMax is kept, but with volumeSleep at 0
                // the reported ratio is 0.
                cancelVolumeTask();
                volumeSleep = 0;
                volumeAcum=0;
            }
            host.updateProgress(min, getVolumeRatio());
            log("timerStep.4",min);
        }
    }

    private void expire()
    {
        synchronized (lock)
        {
            long now = System.nanoTime();
            int min = (int) Math.max(Math.ceil((endTime - now) / 60000000000.), 0);

            // Runs every minute; before the deadline it only refreshes the minutes shown.
            if (now >= endTime)
            {
                cancelPauseTask();
                cancelVolumeTask();
                // Runs on the timer thread while lock is held.
                onExpire.run();
                min = 0;
                log("timerStep.0",min);
            }


            log("timerStep.4",min);
            host.updateProgress(min, getVolumeRatio());
        }
    }

    private double getVolumeRatio()
    {
        // A floor of 3 out of a maximum of 15 gives 0.2; the result is 0 when no fade has been set
        // up.
        return volumeMax>0? (double) volumeSleep / volumeMax : 0;
    }

    private TimerTask createPauseTask()
    {
        log("getPauseTask.0",0);
        // A fresh task is made each time, because a cancelled TimerTask cannot be scheduled again.
        return new TimerTask()
        {
            @Override
            public void run()
            {
                expire();
            }
        };
    }

    private TimerTask createVolumeTask()
    {
        log("getVolumeTask.0",0);
        return new TimerTask()
        {
            @Override
            public void run()
            {
                stepVolumeDown();
            }
        };
    }

    private void log(String source, int min)
    {
        Log.i("StopTimer", source+ ": " + String.format(Locale.ROOT, "min=%d, volumeSleep=%d, volumeAcum=%d, volumeMax=%d",
                min, volumeSleep, volumeAcum, volumeMax));
    }
}
