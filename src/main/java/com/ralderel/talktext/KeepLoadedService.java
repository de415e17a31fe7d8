package com.ralderel.talktext;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralderel.cafecore.util2.CancelSource;

/**
 * Keeps the process, and with it the player, loaded while one of the app's screens is visible. A
 * screen starts the service and holds a token from {@link #keepActive()} while it is
 * started; the player screen also reports its resume and pause. When no token is held and no
 * screen is resumed, the service stops itself at its next check.
 */
public class KeepLoadedService extends Service
{
    /** How often a running service checks whether a screen still needs it. */
    static final long CHECK_INTERVAL_MILLIS = 60 * 1000L;

    private static final CancelSource screens = new CancelSource();
    private static final Object lock = new Object();
    private static int resumedCount = 0;
    private static volatile boolean running = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context)
    {
        if (!running)
        {
            context.startService(new Intent(context, KeepLoadedService.class));
        }
    }

    /**
     * The newest token stands for the visible screens: releasing it lets the service go.
     */
    public static CancelSource.Token keepActive()
    {
        return screens.newToken();
    }

    public static void onActivityResumed()
    {
        synchronized (lock)
        {
            resumedCount++;
        }
    }

    public static void onActivityPaused()
    {
        synchronized (lock)
        {
            resumedCount = Math.max(0, resumedCount - 1);
        }
    }

    static boolean isNeeded()
    {
        synchronized (lock)
        {
            return screens.isActive() || resumedCount > 0;
        }
    }

    private final Runnable check = new Runnable()
    {
        @Override
        public void run()
        {
            if (isNeeded())
            {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
            else
            {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MILLIS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(check);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
