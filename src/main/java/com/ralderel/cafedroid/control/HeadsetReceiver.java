/*
 * Listens for wired headset plug changes and media button presses and forwards each to an optional
 * listener. A receiver is built with a context and registered for both actions, either by register
 * or by setListener; unregister later detaches it. The constructors register nothing on their own.
 * The listener and the flags are volatile, so a listener set from another thread is seen by
 * onReceive. The last plug state is kept in headsetState.
 */
package com.ralderel.cafedroid.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.ralderel.cafecore.build.BuildFlags;

import java.text.MessageFormat;

/**
 * A broadcast receiver which aggregates two types of intent: {@link Intent#ACTION_MEDIA_BUTTON} and
 * {@link Intent#ACTION_HEADSET_PLUG}.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    public interface HeadsetEventListener {
        void onMediaKey(int keyCode);

        void onHeadsetState(int state);
    }

    private static final String TAG = "f";
    private static final boolean DEBUG = BuildFlags.isDebug();

    private final Context context;
    private final AudioManager audioManager;
    /**
     * May be null, in which case events are still recorded and logged but not forwarded.
     */
    private volatile HeadsetEventListener listener = null;

    /**
     * Last plug state from ACTION_HEADSET_PLUG. It is -1 until the first such broadcast arrives,
     * or when a broadcast lacks a state extra.
     */
    private volatile int headsetState = -1;
    private volatile boolean registered = false;

    public HeadsetReceiver(Context context) {
        this(context, null);
    }

    public HeadsetReceiver(Context context, HeadsetEventListener listener) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Also registers the receiver for both actions, if it is not registered yet.
     */
    public void setListener(HeadsetEventListener listener) {
        this.listener = listener;
        register();
    }

    public void register() {
        // The flag stops repeated calls, such as those from setListener, from registering the same
        // receiver twice.
        if (registered) return;
        registered = true;
        IntentFilter plug = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        context.registerReceiver(this, plug);
        IntentFilter button = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        context.registerReceiver(this, button);
    }

    public void unregister() {
        // Clears the flag so that a later register call attaches the receiver again.
        registered = false;
        context.unregisterReceiver(this);
    }


    /**
     * These names are used only in the log message; key codes not listed here format as null.
     */
    private static final SparseArray<String> KEY_NAMES = new SparseArray<String>() {
        {
            put(KeyEvent.KEYCODE_HEADSETHOOK, "KEYCODE_HEADSETHOOK");
            put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, "KEYCODE_MEDIA_FAST_FORWARD");
            put(KeyEvent.KEYCODE_MEDIA_NEXT, "KEYCODE_MEDIA_NEXT");
            put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "KEYCODE_MEDIA_PLAY_PAUSE");
            put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "KEYCODE_MEDIA_PREVIOUS");
            put(KeyEvent.KEYCODE_MEDIA_REWIND, "KEYCODE_MEDIA_REWIND");
            put(KeyEvent.KEYCODE_MEDIA_STOP, "KEYCODE_MEDIA_STOP");
            put(KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK, "KEYCODE_MEDIA_AUDIO_TRACK");
            put(KeyEvent.KEYCODE_MEDIA_CLOSE, "KEYCODE_MEDIA_CLOSE");
            put(KeyEvent.KEYCODE_MEDIA_EJECT, "KEYCODE_MEDIA_EJECT");
            put(KeyEvent.KEYCODE_MEDIA_PAUSE, "KEYCODE_MEDIA_PAUSE");
            put(KeyEvent.KEYCODE_MEDIA_PLAY, "KEYCODE_MEDIA_PLAY");
            put(KeyEvent.KEYCODE_MEDIA_RECORD, "KEYCODE_MEDIA_RECORD");
        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle jack connection state change.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // Missing extras read as -1 for state and 0 for microphone.
            int state = intent.getIntExtra("state", -1);
            String name = intent.getStringExtra("name");
            int microphone = intent.getIntExtra("microphone", 0);
            if (DEBUG && Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Headset " + (name == null ? "(null)" : name)
                        + " state=" + state + " microphone=" + microphone);
            }
            headsetState = state;

            if (listener != null) {
                listener.onHeadsetState(state);
            }
        }
        // Handle hardware-remote event.
        else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode = key.getKeyCode();
            // MessageFormat formats the numbers with locale grouping, so a down time of 1234567
            // may appear as 1,234,567.
            String info = MessageFormat.format("Media KeyEvent( keycode={0}, repeatcount={1}, downtime={2} )",
                KEY_NAMES.get(keyCode), key.getRepeatCount(), key.getDownTime());
            if (DEBUG) {
                Log.d(TAG, info);
            }

            if (listener != null) {
                // Forwards every key event, key down and key up alike, because the event's action
                // is not checked.
                listener.onMediaKey(keyCode);
            }

        }

    }
}
