/*
 * Routes audio-focus changes, headphone becoming-noisy broadcasts and media-button key events to a
 * single static MediaKeyListener. All state is static and shared by every instance, whether the
 * system or initAudioManager created it, and one static lock guards it. acquireAudioFocus must
 * come first: it fetches the AudioManager and registers the noisy receiver once per process, sets
 * the listener, asks for permanent focus, and routes media buttons here only if focus is granted.
 * abandonAudioFocus gives back focus and button routing. While no listener is set, every event is
 * dropped.
 */
package com.ralderel.cafedroid.speech;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralderel.cafecore.build.BuildFlags;
import com.ralderel.cafecore.logging.Logger2;

public class SpeechPlayerReceiver extends BroadcastReceiver
{
    private static final String TAG = SpeechPlayerReceiver.class.getSimpleName();
    private static final Logger2 LOG = Logger2.getLogger(SpeechPlayerReceiver.class);
    private static final boolean DEBUG = BuildFlags.isDebug();
    /**
     * Set only after the run-time registration succeeds and never reset, so setup runs once per
     * process.
     */
    private static volatile boolean registered;
    /**
     * Null until the first acquireAudioFocus; abandonAudioFocus returns early while it is null.
     */
    private static volatile AudioManager audioManager;
    /**
     * One listener for the whole process; every receiver instance and the focus callback read this
     * field.
     */
    private static volatile MediaKeyListener listener;
    /**
     * Names this class in the app's package; register and unregister use the same object.
     */
    private static volatile ComponentName mediaButtonReceiver;
    /**
     * Guards the listener, the setup fields and every dispatch, so events and listener changes
     * never interleave.
     */
    private final static Object lock = new Object();
    /**
     * The first argument to onAudioFocusLoss is true for the two transient kinds, and the second
     * is true only for the can-duck kind. Any other focus value is ignored.
     */
    private final static AudioManager.OnAudioFocusChangeListener focusListener
            = new AudioManager.OnAudioFocusChangeListener()
    {
        @Override
        public void onAudioFocusChange(final int focusChange)
        {
            synchronized (lock)
            {
                // A focus change with no listener set is dropped.
                if (listener == null)
                {
                    return;
                }
                switch (focusChange)
                {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    {
                        if (DEBUG) Log.v(TAG, "AUDIOFOCUS_GAIN");
                        listener.onAudioFocusGain();
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS:
                    {
                        if (DEBUG) Log.v(TAG, "AUDIOFOCUS_LOSS");
                        listener.onAudioFocusLoss(false, false);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    {
                        if (DEBUG) Log.v(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                        listener.onAudioFocusLoss(true, false);
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    {
                        if (DEBUG) Log.v(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        listener.onAudioFocusLoss(true, true);
                        break;
                    }
                }
            }
        }
    };

    private static void initAudioManager(Context context)
    {
        // initAudioManager is called only from acquireAudioFocus, which already holds the lock, so
        // this check runs under it.
        if (!registered)
        {
            synchronized (lock)
            {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mediaButtonReceiver = new ComponentName(context.getPackageName(),
                                                   SpeechPlayerReceiver.class.getName());
                // Becoming noisy reaches only receivers registered at run time.
                context.getApplicationContext().registerReceiver(new SpeechPlayerReceiver(),
                        new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                // Later calls skip setup even with another context, so the first context's
                // AudioManager is kept.
                registered = true;
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Listener methods run with the lock held, so a listener blocks other threads from
        // setListener and from focus dispatch until it returns.
        synchronized (lock)
        {
            if (listener == null)
            {
                return;
            }
            //Handle headphone disconnects
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
            {
                // The listener runs on a new thread so onReceive does not wait for it. The listener
                // set now is the one told, even if the static field changes before the thread runs.
                final MediaKeyListener current = listener;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        current.onAudioBecomingNoisy();
                    }
                }, "onActionAudioBecomingNoisy").start();
            }
            else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON))
            {
                // A media-button intent without extras or a key event is ignored.
                Bundle extras = intent.getExtras();
                if (extras == null)
                {
                    return;
                }
                KeyEvent ke = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
                if (ke == null)
                {
                    return;
                }
                // Only key-down is handled, so one press gives one call rather than one for press
                // and one for release.
                if (ke.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (ke.getKeyCode())
                    {
                        // The headset hook button acts as play/pause.
                        case KeyEvent.KEYCODE_HEADSETHOOK: // 79
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: // 85
                        {
                            listener.onPlayPause();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PLAY: // 126
                        {
                            listener.onPlay();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PAUSE: // 127
                        {
                            listener.onPause();
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_NEXT: // 87
                        {
                            // The flag is true only for the first key-down; holding the key sends
                            // repeats, which arrive with false.
                            listener.onNext(ke.getRepeatCount() == 0);
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS: // 88
                        {
                            listener.onPrevious(ke.getRepeatCount() == 0);
                            break;
                        }
                        case KeyEvent.KEYCODE_MEDIA_STOP: // 86
                        {
                            listener.onStop();
                            break;
                        }
                        case KeyEvent.KEYCODE_VOLUME_UP: // 24
                        {
                            listener.onVolumeUp();
                            break;
                        }
                        case KeyEvent.KEYCODE_VOLUME_DOWN: // 25
                        {
                            listener.onVolumeDown();
                            break;
                        }
                        default :
                        {
                            // Unhandled key codes are only logged, and only in debug builds.
                            if (DEBUG) Log.v(TAG, "keyCode=" + ke.getKeyCode());
                        }
                    }
                }
            }
        }
    }


    /**
     * Passing null clears the listener, after which focus changes and broadcasts are dropped.
     */
    public static void setListener(MediaKeyListener listener)
    {
        synchronized (lock)
        {
            SpeechPlayerReceiver.listener = listener;
        }
    }

    public static boolean acquireAudioFocus(Context context, MediaKeyListener listener)
    {
        synchronized (lock)
        {
            // Reentrant: the lock is already held here, and initAudioManager takes it again.
            initAudioManager(context);
            // Set before the request, so a focus callback fired during the request reaches the new
            // listener.
            setListener(listener);

            int result = audioManager.requestAudioFocus(
                    focusListener, 
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            // Media buttons are routed here only on a grant; on refusal false is returned but the
            // new listener stays set.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                return true;
            }
            return false;
        }
    }

    /**
     * Gives back the focus and the media-button routing that acquireAudioFocus took. The listener
     * stays set.
     */
    public static void abandonAudioFocus()
    {
        synchronized (lock)
        {
            if (audioManager == null) return;
            audioManager.abandonAudioFocus(focusListener);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
    }
}
