/*
 * Reads the sticky ACTION_BATTERY_CHANGED broadcast, either by registering itself as its receiver
 * or through a null-receiver registration that only returns the last sticky intent. In listening
 * mode, onReceive parses each broadcast into a BatteryState and drops any that equals the stored
 * one. A new state is stored and passed, together with the owner, to the listener. getState
 * returns the stored state, or reads a fresh one on each call when there is none.
 */
package com.ralderel.cafedroid.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralderel.cafecore.util2.Listener;

/**
 * Follows the battery broadcast and hands each new BatteryState, with the owner, to a listener.
 */
public class BatteryMonitor<T> extends BroadcastReceiver {
    private final T owner;
    private final Context context;
    /**
     * Both fields are volatile because onReceive runs on the main thread, while setListener and
     * getState may be called from other threads.
     */
    private volatile Listener<T, BatteryState> listener = null;
    private volatile BatteryState state = null;

    /**
     * With listen set, the monitor registers for battery changes at once; otherwise getState reads
     * the last battery broadcast each time.
     */
    public BatteryMonitor(final T owner, final Context context, final boolean listen) {
        this.owner = owner;
        this.context = context.getApplicationContext();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and only returns the current sticky intent; with this
        // as receiver, the same call also starts delivery to onReceive.
        final Intent sticky = this.context.registerReceiver(listen ? this : null, filter);
        // In non-listening mode state stays null, so getState reads the battery anew on every
        // call.
        if (listen && sticky != null) {
            state = parse(sticky);
        }
    }

    public void setListener(final Listener<T, BatteryState> listener) {
        this.listener = listener;
    }

    /**
     * The last state; without a battery broadcast, the level and charging state that
     * BatteryManager reports.
     */
    public BatteryState getState() {
        BatteryState current = state;
        if (current == null) {
            // Reached when not listening, or when listening found no sticky intent and no
            // broadcast has arrived yet.
            final Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                current = parse(sticky);
            } else {
                // Without any battery broadcast the state comes from BatteryManager. Charging maps
                // to AC plugged and status charging, and the battery is taken as present. The
                // level is the capacity percent on a scale of 100, with technology, temperature
                // and voltage left empty.
                final BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                final boolean charging = manager.isCharging();
                current = new BatteryState(charging ? BatteryManager.BATTERY_PLUGGED_AC : 0,
                        charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_UNKNOWN,
                        true, BatteryManager.BATTERY_HEALTH_UNKNOWN,
                        manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY), 100, null, 0, 0);
            }
        }
        return current;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BatteryState next = parse(intent);
        // Repeated broadcasts that parse to an equal BatteryState, by its equals, are not stored
        // and do not reach the listener.
        if (next.equals(state)) {
            return;
        }
        state = next;
        // The listener is read once into a local, so a concurrent setListener(null) cannot null it
        // between the check and the call.
        final Listener<T, BatteryState> current = listener;
        if (current != null) {
            current.handle(owner, next);
        }
    }

    private static BatteryState parse(final Intent intent) {
        // Missing extras get defaults: level -1, scale 100, unknown status and health, not
        // present, and 0 for plug, temperature and voltage.
        return new BatteryState(
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0),
                intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false),
                intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1),
                intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY),
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0),
                intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
    }
}
