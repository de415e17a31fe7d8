/*
 * Schedules and cancels broadcast alarms described by AlarmSpec values, and switches a receiver
 * component on or off, all through static helpers. registerAlarms and cancelAlarms build the
 * PendingIntent the same way, from the request code, the action, the app's package and the spec
 * flags plus FLAG_IMMUTABLE. A cancel therefore matches only an alarm registered with an equal
 * spec. The boot helpers work on the component enabled setting kept by PackageManager.
 */
package com.ralderel.cafedroid.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.ralderel.cafecore.build.BuildFlags;

public abstract class AlarmReceiver extends BroadcastReceiver {

	/////////////////////////////////////////////////////////////////////////
	// static methods 
	/////////////////////////////////////////////////////////////////////////
	
	private static final String tag = "a";
	protected static final boolean debug = BuildFlags.isDebug();

	/**
	 * Immutable description of one alarm. The request code and action together pick the
	 * PendingIntent, so two specs that share an action but differ in request code make two
	 * separate alarms.
	 */
	public static class AlarmSpec {
        final int requestCode;
        final String action;
        final boolean wakeup;
        /**
         * Extra PendingIntent flags, OR-ed with FLAG_IMMUTABLE and never replacing it.
         */
        final int flags;
        /**
         * Both calls use the ELAPSED_REALTIME types, so triggerTime is a delay in milliseconds on
         * the time-since-boot clock, counted from the registration. For example, 60000 fires in
         * one minute. An interval of zero or less means a one-shot alarm.
         */
        final long triggerTime, interval;

		public AlarmSpec(int requestCode, 
							String action, 
							boolean wakeup, 
							long triggerTime, 
							long interval) {
			// Flags of 0 leave FLAG_IMMUTABLE as the only PendingIntent flag.
			this(requestCode, action, wakeup, 0, triggerTime, interval);
		}
		
		public AlarmSpec(int requestCode, 
							String action, 
							boolean wakeup, 
							int flags,
							long triggerTime, 
							long interval) {
			this.requestCode = requestCode;
			this.action = action;
			this.wakeup = wakeup;
			this.flags = flags;
			this.triggerTime = triggerTime;
			this.interval = interval;
		}
    }

    /**
     * método para registrar las alarmas
     */
    public static void registerAlarms(Context context, AlarmSpec...alarms) {
        if (debug) Log.d(tag, "registerAlarms()");

        // Both the AlarmManager and the PendingIntents come from the application context rather
        // than the passed one.
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        for (AlarmSpec spec : alarms) {
            if (debug) Log.d(tag, "alarm.register=" + spec.action);
            // setPackage limits the broadcast to this app's own package.
            PendingIntent pending = PendingIntent.getBroadcast(
                    appContext, spec.requestCode,
                    new Intent(spec.action).setPackage(appContext.getPackageName()), spec.flags | PendingIntent.FLAG_IMMUTABLE);
            // The relative delay becomes an absolute time on the elapsed clock: with
            // elapsedRealtime at 5000000 and a triggerTime of 60000, the alarm is set for 5060000.
            final long triggerTime = SystemClock.elapsedRealtime() + spec.triggerTime;

            if (spec.interval > 0) {
                // a repeatable alarm
                alarmManager.setRepeating(spec.wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                        triggerTime, spec.interval, pending);
            } else {
                // a one shot alarm
                alarmManager.set(spec.wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
                        triggerTime, pending);
            }
        }
    }

    public static void cancelAlarms(Context context, AlarmSpec...alarms) {
        if (debug) Log.d(tag, "cancelAlarms()");
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        for (AlarmSpec spec : alarms) {
            if (debug) Log.d(tag, "alarm.cancel=" + spec.action);

            // Builds an equal PendingIntent to match the registered one, so requestCode, action
            // and flags must equal those used at registration. An empty alarms list does nothing.
            alarmManager.cancel(PendingIntent.getBroadcast(
                    appContext, spec.requestCode,
                    new Intent(spec.action).setPackage(appContext.getPackageName()), spec.flags | PendingIntent.FLAG_IMMUTABLE));
        }
    }


	public static void setBootAlarmEnabled(Context context, Class<?> receiverClass, boolean enable) {
		if (debug) Log.d(tag, "setBootAlarmEnabled()");
		ComponentName bootReceiver = new ComponentName(context, receiverClass);
		PackageManager pm = context.getPackageManager();
		
		// DONT_KILL_APP keeps the app's process alive while the component state changes.
		pm.setComponentEnabledSetting(bootReceiver,
		    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
		    PackageManager.DONT_KILL_APP);
	}
	
	public static boolean isBootAlarmEnabled(Context context, Class<?> receiverClass) {
		if (debug) Log.d(tag, "isBootAlarmEnabled()");
		ComponentName bootReceiver = new ComponentName(context, receiverClass);
		// Only an explicit enabled state counts. The default state, meaning whatever the manifest
		// declares, returns false even when the manifest enables the receiver.
		return context.getPackageManager().getComponentEnabledSetting(bootReceiver) 
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}
	

	/////////////////////////////////////////////////////////////////////////
	// methods 
	/////////////////////////////////////////////////////////////////////////

	public AlarmReceiver() {
		super();
		if (debug) Log.d(tag, "AlarmTimer()");
	}
}
