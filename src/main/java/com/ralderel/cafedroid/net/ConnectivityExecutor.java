/*
 * Runs registered Runnables in the background when a network policy allows it, and drives this
 * through broadcasts and an alarm. A connectivity change reaches ConnectivityChangeAlarmTimer,
 * which asks isOnline and then either registers a repeating CONNECTIVITY_EXECUTE alarm or cancels
 * it. Each broadcast that ExecutorBroadcastReceiver gets records the time and starts the tasks
 * whose policy allows at that moment. The receivers share the static state here: the task maps,
 * the three policies, the intervals, and lastExecution, which is also kept in SharedPreferences.
 * setup must run before addTask, the receiver calls and setEnabled, because it creates appContext,
 * the policies and the preferences.
 */
package com.ralderel.cafedroid.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.net.NetworkPolicy;
import com.ralderel.cafecore.net.NetworkPolicy.State;
import com.ralderel.cafedroid.control.AndroidVersion;
import com.ralderel.cafedroid.util.AlarmReceiver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ConnectivityExecutor
{
    private static final String TAG = ConnectivityExecutor.class.getSimpleName();
    
    // static fields

    private static final boolean debug = BuildFlags.isDebug(); 
    /**
     * Guards setup, setLastExecution and the task dispatch in ExecutorBroadcastReceiver.
     */
    private static final Object lock = new Object(); // synchronization object
    
    /**
     * Set by the first setup; later calls skip creating the policies and reading the stored time.
     */
    volatile static boolean initialized;
    volatile static Context appContext;
    volatile static NetworkPolicy wifiCondition;
    volatile static NetworkPolicy connectedCondition;
    volatile static NetworkPolicy enabledCondition;
    volatile static SharedPreferences preferences;
    /**
     * 0 means no execution has been recorded, and the alarm timer then starts with the short
     * delay.
     */
    volatile static long lastExecution; // nanoTime of the last execution
    
    /**
     * The default of 900000 ms is 15 minutes. setup overwrites both values on every call.
     */
    private volatile static long intervalMs = 900000;
    /**
     * The alarm timer multiplies this by 1000000 to compare it with a difference of nanoTime
     * values.
     */
    private volatile static long throttleMs = 900000;

    /**
     * Holds every policy a task was added with, and isOnline is true if any of them allows. A
     * policy shared by several tasks appears once.
     */
    final static HashSet<NetworkPolicy> onlineConditions = new HashSet<NetworkPolicy>();

    /**
     * Each task here gets its own new thread per execution; adding a task again replaces its
     * policy instead of adding it twice.
     */
    final static HashMap<Runnable, NetworkPolicy> immediateTasks = new HashMap<Runnable, NetworkPolicy>();
    /**
     * Run one after another on a single background thread per execution, in HashMap order, which
     * is not the order they were added.
     */
    final static HashMap<Runnable, NetworkPolicy> deferredTasks = new HashMap<Runnable, NetworkPolicy>();
    
    /**
     * Aliases of the policy states, compared by identity in addTask.
     */
    public static final State wifiType = State.Wifi;
    public static final State connectedType = State.Connected;
    public static final State enabledType = State.Enabled;
    
    /**
     * From Android 7.0 (N), manifest-declared receivers no longer get CONNECTIVITY_ACTION, so only
     * there is the alarm timer registered at runtime; on older versions both fields below are null
     * and the register calls do nothing.
     */
    private static final boolean useRuntimeReceiver = AndroidVersion.sdkInt >= Build.VERSION_CODES.N;
    private static final ConnectivityChangeAlarmTimer connectivityReceiver 
    	= useRuntimeReceiver?new ConnectivityChangeAlarmTimer():null;
    private static final IntentFilter connectivityFilter 
    	= useRuntimeReceiver?new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION):null;
    
    /**
     * appContext is null until setup has run, so call that first.
     */
    public static void registerConnectivityReceiver()
    {
    	if (useRuntimeReceiver)
    	{
	        if (debug) Log.d(TAG, "registerConnectivityReceiver()");
	        // The same ConnectivityChangeAlarmTimer instance is used for every registration, so
	        // unregisterReceiver can match it.
	        appContext.registerReceiver(connectivityReceiver, connectivityFilter);
    	}
    }

    public static void unregisterConnectivityReceiver()
    {
    	if (useRuntimeReceiver)
    	{
	        if (debug) Log.d(TAG, "unregisterConnectivityReceiver()");
	        try
	        {
	            appContext.unregisterReceiver(connectivityReceiver);
	        }
	        catch (IllegalArgumentException e)
	        {
	            // the receiver was not registered
	        }
    	}
    }

    
    // static public methods

    public static void setup(Context context, int intervalMs, int throttleMs)
    {
        // appContext keeps the application context, not the one passed in. Every call replaces the
        // intervals, but only the first call creates the three policies and restores
        // lastExecution.
        synchronized (lock)
        {
            if (debug) Log.d(TAG, "setup(?,"+intervalMs+","+throttleMs+")");
            appContext=context.getApplicationContext();
            ConnectivityExecutor.intervalMs=intervalMs;
            ConnectivityExecutor.throttleMs=throttleMs;
            if (!initialized)
            {
                wifiCondition = new ConnectivityStateChecker(context).setState(wifiType);
                connectedCondition  = new ConnectivityStateChecker(context).setState(connectedType);
                enabledCondition = new ConnectivityStateChecker(context).setState(enabledType);

                preferences = context.getSharedPreferences(ConnectivityExecutor.class.getName(), Context.MODE_PRIVATE);

                // A time already held in memory wins and is written out; otherwise the stored
                // value is loaded, which is 0 when nothing was stored.
                if (lastExecution!=0)
                {
                    preferences
                    .edit()
                    .putLong("last.execution", lastExecution)
                    .apply()
                    ;
                    if (debug) Log.d(TAG, "setup.apply");
                }
                else
                {
                    lastExecution = preferences.getLong("last.execution", 0);
                }

                initialized=true;
            }
        }
    }
    
    static boolean isOnline()
    {
        if (debug) Log.d(TAG, "isOnline()");
        // With no policies added the set is empty and the result is false, so the alarm timer
        // cancels the alarm. The loop stops at the first policy that allows: with the wifi and
        // enabled policies added and only the enabled one allowing, the result is true.
        boolean isOnline = false;
        for (NetworkPolicy condition: onlineConditions)
        {
            isOnline |= condition.isAllowed();
            if (isOnline) break;
        }
        if (debug) Log.d(TAG, "isOnline()="+isOnline);
        return isOnline;
    }

    /**
     * Called from ExecutorBroadcastReceiver while lock is already held. Java monitors are
     * reentrant, so this does not block. preferences must already exist, so setup must have run.
     */
    static void setLastExecution(long nanoTime)
    {
        synchronized(lock)
        {
            if (debug) Log.d(TAG, "setLastExecution("+nanoTime+")");
            // Kept in memory for the throttle check and written with apply, which stores it in the
            // background so a later setup in a new process can read it back.
            ConnectivityExecutor.lastExecution=nanoTime;
            preferences
            .edit()
            .putLong("last.execution", nanoTime)
                    .apply();
        }
    }
    
    /** set ConnectivityExecutor.setEnabled(true), if it is not already enabled; otherwise registers the receiver. */
    public static void enableOrRegister()
    {
        // isEnabled looks only at the BootCompletedBroadcastReceiver flag, which setEnabled
        // switches together with the other two receivers.
        if (!isEnabled())
        {
            setEnabled(true);
        }
        else
        {
            registerConnectivityReceiver();
        }
    }

    public static void setEnabled(boolean enabled)
    {
        if (debug) Log.d(TAG, "setEnabled="+enabled);
        // The three receiver classes are switched as one unit through
        // AlarmReceiver.setBootAlarmEnabled.
        AlarmReceiver.setBootAlarmEnabled(appContext, BootCompletedBroadcastReceiver.class, enabled);
        AlarmReceiver.setBootAlarmEnabled(appContext, ConnectivityChangeAlarmTimer.class, enabled);
        AlarmReceiver.setBootAlarmEnabled(appContext, ExecutorBroadcastReceiver.class, enabled);
        if (enabled)
        {
            registerConnectivityReceiver();
            // Sends the app's own CONNECTIVITY_CHANGE action, limited to this package by
            // setPackage, so that the change handling runs right after enabling without waiting
            // for a real network change.
            appContext.sendBroadcast(new Intent("com.ralderel.cafedroid.net.CONNECTIVITY_CHANGE").setPackage(appContext.getPackageName()));
        }
        else
        {
            // The repeating alarm is cancelled before the runtime receiver is removed, so no
            // execute alarm stays scheduled after disabling.
            ConnectivityChangeAlarmTimer.unregisterAlarm(appContext);
            unregisterConnectivityReceiver();
        }
    }
    
    public static boolean isEnabled()
    {
        if (debug) Log.d(TAG, "isEnabled");
        return AlarmReceiver.isBootAlarmEnabled(appContext, BootCompletedBroadcastReceiver.class);
    }

    /**
     * Any type other than Wifi or Connected maps to the enabled policy. The policies are created
     * by setup, so call that first.
     */
    public static void addTask(Runnable task, State type, boolean immediate)
    {
        if (debug) Log.d(TAG, "add(?,"+type.name()+","+immediate+")");
        // Tasks with the same state share one policy object, so addTask can put at most three
        // distinct policies into onlineConditions.
        NetworkPolicy condition = (type==wifiType)?wifiCondition
                :(type==connectedType)?connectedCondition
                :enabledCondition
        ;
        (immediate?immediateTasks:deferredTasks)
        .put(task, condition);
        // Registering the policy lets isOnline keep the alarm running while this task could be
        // allowed.
        onlineConditions.add(condition);
    }
    
 
    
    
    public static class ExecutorBroadcastReceiver extends BroadcastReceiver
    {
        private static final String TAG 
            = ConnectivityExecutor.TAG+"$"+ExecutorBroadcastReceiver.class.getSimpleName();
        private final boolean debug = BuildFlags.isDebug();
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (debug) Log.d(TAG, "onReceive()");

            // The lock is held while the time is recorded and the immediate threads are started,
            // so a concurrent setup cannot run in between.
            synchronized(lock)
            {
                setLastExecution(System.nanoTime());
                for (Map.Entry<Runnable, NetworkPolicy> entry: immediateTasks.entrySet())
                {
                    if (debug) Log.d(TAG, "onReceive.for.0.0");
                    // The policy is checked when the broadcast arrives, not when the started
                    // thread runs.
                    if (entry.getValue().isAllowed())
                    {
                        if (debug) Log.d(TAG, "onReceive.for.0.1");
                        // An exception in an immediate task ends only its own thread; nothing here
                        // catches it.
                        Thread thread = new Thread(entry.getKey());
                        thread.start();
                    }
                }
                // The deferred tasks run on this one thread, alongside and after onReceive, and
                // outside the lock.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for (Map.Entry<Runnable, NetworkPolicy> entry: deferredTasks.entrySet())
                        {
                            if (debug) Log.d(TAG, "onReceive.for.1.0");
                            try
                            {
                                if (entry.getValue().isAllowed())
                                {
                                    if (debug) Log.d(TAG, "onReceive.for.1.1");
                                    entry.getKey().run();
                                }
                            }
                            catch (Exception e)
                            {
                                // A failing deferred task is logged and the loop goes on with the
                                // next one.
                                Log.e(TAG, "", e);
                            }
                        }
                    }
                }).start();
            }
        }
    }
    
    public static class ConnectivityChangeAlarmTimer extends AlarmReceiver
    {
        private static final String TAG = ConnectivityExecutor.TAG + '$' + ConnectivityChangeAlarmTimer.class.getSimpleName();
        /**
         * Same id and action as the alarms registerAlarm builds, so cancelling it cancels them.
         */
        private static final AlarmSpec [] delayedAlarms = new AlarmSpec[] {new AlarmSpec
        (
            1,
            "com.ralderel.cafedroid.net.CONNECTIVITY_EXECUTE", true, 123, intervalMs
        )};

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (debug) Log.d(TAG, "onReceive()");
            if (isOnline())
            {
                if (debug) Log.d(TAG, "onReceive.isOnline=true");
                // With throttleMs 900000 the bound is 900000000000 ns, which is 15 minutes. If the
                // last execution was 5 minutes ago the difference is below the bound, so
                // enableDelay is false and the alarm waits a whole interval; 20 minutes ago, or
                // never (0), gives the short delay.
                boolean enableDelay = lastExecution==0 
                    || (System.nanoTime()-lastExecution >= throttleMs*1000000);
                registerAlarm(context, enableDelay);
            }
            else
            {
                Log.v(TAG, "onReceive.isOnline=false");
                // Going offline cancels the repeating alarm, so no execute broadcast fires until a
                // later change finds a policy that allows again.
                unregisterAlarm(context);
            }
        }

        /**
         * register the alarm whose interval is configured by intervalMs
         * 
         * @param context
         * @param enableDelay true to start after a short delay, false to wait a whole interval
         */
        private static void registerAlarm(Context context, boolean enableDelay)
        {
            if (debug) Log.d(TAG, "register("+"?,"+enableDelay+")");
            // built on each call: the interval is the one setup gave, not the one at class load
            AlarmSpec[] intervalSpec = new AlarmSpec[] {new AlarmSpec(1,
                "com.ralderel.cafedroid.net.CONNECTIVITY_EXECUTE", true, enableDelay ? 123 : intervalMs, intervalMs)};
            registerAlarms(context, intervalSpec);
        }

        private static void unregisterAlarm(Context context)
        {
            if (debug) Log.d(TAG, "unregister");
            cancelAlarms(context, delayedAlarms);
        }
    }
    
    public static class BootCompletedBroadcastReceiver extends BroadcastReceiver
    {
        private static final String TAG 
            = ConnectivityExecutor.TAG+"$"+BootCompletedBroadcastReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (debug) Log.d(TAG, "onReceive(?,"+intent.getAction()+")");
            // After a boot this process has no runtime receiver yet, so it is registered again;
            // the CONNECTIVITY_CHANGE broadcast then starts the same path as enabling.
            registerConnectivityReceiver();
            context.sendBroadcast(new Intent("com.ralderel.cafedroid.net.CONNECTIVITY_CHANGE").setPackage(context.getPackageName()));
        }
    }
    


}
