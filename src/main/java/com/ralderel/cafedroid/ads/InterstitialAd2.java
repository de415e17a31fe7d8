package com.ralderel.cafedroid.ads;

import android.os.Handler;
import android.util.Log;

import com.ralderel.cafecore.time.DurationFormatter;

/**
 * Base for interstitial Ads, it decides when an Ad may be shown and tracks the state of each one.
 *
 * @param <E> the wrapped advertisement
 */
public abstract class InterstitialAd2<E> extends AdManager
{
    /**
     * This is the same tag AdmobInterstitial uses for its log lines.
     */
    private static final String logTag = "c";
    private static final DurationFormatter timeFormat = new DurationFormatter(1, 2, true, 0);
    /**
     * These are shared by all instances. A zero value means the field has not been read yet, so
     * the first check of each one falls back to the value stored in prefs. showDeadline is a
     * System.nanoTime() value that the listener compares against when an Ad arrives.
     */
    protected volatile static long callCount, lastShownCount, lastShownNanos, showDeadline;
    
    public enum AdState
    {
        Init,
        Queued,
        Preparing,
        Crashed,
        Rejected,
        Receiving,
        Received,
        Failed,
        Presenting,
        Presented,
        Dismissed,
        Leaved,
    }
    
    protected final E ad;
    private final Object lock = new Object();
    protected final Handler handler;
    protected volatile AdState state = AdState.Init;
    
    /**
     * creates a new InterstitialAd
     *
     * @param ad      the advertisement
     * @param handler a handler to call back
     */
    protected InterstitialAd2(E ad, Handler handler)
    {
        this.ad = ad;
        this.handler = handler;
    }
    
    /**
     * check if we can show or not this AD
     *
     * @return true if we can show the Ad
     */
    protected final boolean canShow(int frequency, int firstLoad, int period, int wait)
    {
        // A request is pending or finished in these states, so no new load is allowed. Since
        // canShow always refuses Failed, a failed Ad is never loaded again through load.
        if ((ad == null) ||
            (state == AdState.Queued) ||
            (state == AdState.Receiving) ||
            (state == AdState.Received) ||
            (state == AdState.Failed) ||
            (state == AdState.Presenting))
        {
            return false;
        }
        
        // This is cleared before any check. An Ad received after this call is presented on arrival
        // only if show sets a new deadline.
        showDeadline = 0L;
        // A weight of 0 or less still counts as one call.
        frequency = Math.max(frequency, 1);
        
        
        // not before enough calls were made
        callCount = ((callCount > 0) ? callCount : prefs.getLong("ads.interstitial.call.count", 0)) + frequency;
        prefs.edit().putLong("ads.interstitial.call.count", callCount).apply();
        if (callCount < firstLoad)
        {
            state = AdState.Rejected;
            if (debug)
            {
                logDecision(1, frequency, firstLoad, period, wait, 0);
            }
            return false; // rejected
        }
        
        // but not too frequently
        lastShownCount = (lastShownCount > 0) ? lastShownCount : prefs.getLong("ads.interstitial.last.shown", -period);
        if (callCount - lastShownCount < period)
        {
            state = AdState.Rejected;
            if (debug)
            {
                logDecision(2, frequency, firstLoad, period, wait, 0);
            }
            return false; // rejected
        }
        
        // and not too soon
        lastShownNanos = (lastShownNanos > 0) ? lastShownNanos : prefs.getLong("ads.interstitial.last.nanos", 0);
        // This is the time since the last show in nanoseconds, while wait is in millis, so a wait
        // of 30000 must reach 30000000000 ns. A difference of zero or less skips this check, which
        // happens when a stored value is ahead of the current clock.
        long time = System.nanoTime() - lastShownNanos;
        if (time < wait * 1000000L && time > 0L)
        {
            state = AdState.Rejected;
            if (debug)
            {
                logDecision(3, frequency, firstLoad, period, wait, time);
            }
            return false; // rejected
        }
        
        // and not while interstitials are being avoided
        if (System.nanoTime() <= InterstitialAd2.interstitialAvoidUntil)
        {
            state = AdState.Rejected;
            if (debug)
            {
                logDecision(4, frequency, firstLoad, period, wait, time);
            }
            return false; // rejected
        }
        
        if (debug)
        {
            logDecision(5, frequency, firstLoad, period, wait, time);
        }
        
        // The state is left unchanged on acceptance; load moves it to Queued.
        return true; // accepted
    }
    
    /**
     * loads the Ad calling onLoad(), the child class must implement this and do the right thing
     * eventually it should grab the Ad and be ready to be shown
     */
    protected abstract void onLoad();
    
    /**
     * shows the Ad calling onShow(), the child class must implement this and do the right thing
     */
    protected abstract void onShow();
    
    /**
     * loads an Ad with this criteria, not that an Ad won't be loaded if there are some internal limitations
     *
     * @param frequency weight
     * @param firstLoad first load
     * @param period    how many calls should pass between the last ad shown and the next we can show
     * @param wait      millis that must pass since the last Ad was shown
     * @return the InterstitialAd instance
     */
    public final InterstitialAd2<E> load(int frequency, final int firstLoad, final int period, final int wait)
    {
        // canShow and the Queued update are serialised with show, since both read and write the
        // shared counters and state.
        synchronized (lock)
        {
            try
            {
                if (canShow(frequency, firstLoad, period, wait))
                {
                    // onLoad runs on the handler's thread. A failure there leaves Crashed, which
                    // canShow accepts, so a later load can retry.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            state = AdState.Preparing;
                            try
                            {
                                onLoad();
                                state = AdState.Receiving;
                            } catch (Exception ex)
                            {
                                state = AdState.Crashed;
                                Log.e(logTag, "Chrashed preparing", ex);
                            }
                        }
                    });
                    state = AdState.Queued;
                }
            } catch (Exception ex)
            {
                // Exceptions from canShow or from posting are logged and swallowed, and the caller
                // still gets this back.
                Log.e(logTag, "error loading", ex);
            }
        }
        return this;
    }
    
    /**
     * shows the Ad now if it was already received, otherwise it may be shown when it is received
     * before the given time runs out
     *
     * @param wait how much time in millis you can wait to try show it, 0 means show it now
     * @return the InterstitialAd instance
     */
    public final InterstitialAd2<E> show(int wait)
    {
        synchronized (lock)
        {
            if (ad == null)
            {
                return this;
            }
            // Only Queued, Preparing, Crashed, Receiving and Received reach the default branch and
            // set a deadline.
            switch (state)
            {
                case Rejected:
                case Failed:
                    // nothing to show
                    break;
                
                case Presenting:
                case Presented:
                case Dismissed:
                case Leaved:
                    // already showed
                    break;
                
                case Init:
                    Log.w(logTag, "call load() before show()");
                    break;
                
                default:
                    long current = System.nanoTime();
                    if (debug)
                    {
                        Log.d(logTag, "show current=" + current);
                    }
                    // int millis times a long gives a long, so Integer.MAX_VALUE becomes about
                    // 2.1e15 ns (roughly 24.8 days) without overflow. A wait of 0 puts the
                    // deadline at now, so an Ad that arrives later is not presented on arrival.
                    showDeadline = current + wait * 1000000L;
                    if (debug)
                    {
                        Log.d(logTag, "show limit=  " + showDeadline);
                    }
                    // A Received Ad is shown here. In any earlier state, showing depends on the
                    // listener comparing the arrival time with showDeadline.
                    if (state == AdState.Received)
                    {
                        onShow();
                        state = AdState.Presenting;
                    }
                    break;
            }
            return this;
        }
    }
    
    /**
     * Loads it and shows it this same moment if it can
     *
     * @param frequency weight added to the call count (at least 1)
     * @param firstLoad calls until the Ad can be show the very first time (starts from 1)
     * @param period    how many calls should pass between the last ad shown and the next we can show
     * @param wait      millis that must pass since the last Ad was shown
     * @param timeout   millis to timeout the show()
     * @return this for fluent API purposes
     */
    public InterstitialAd2<E> loadAndShow(int frequency, int firstLoad, int period, int wait, int timeout)
    {
        load(frequency, firstLoad, period, wait);
        return show(timeout);
    }
    
    /**
     * same as LoadAndShow but the Ad is shown later when it is ready to be presented
     *
     * @param frequency weight added to the call count (at least 1)
     * @param firstLoad calls until the Ad can be show the very first time (starts from 1)
     * @param period    how many calls should pass between the last ad shown and the next we can show
     * @param wait      millis that must pass since the last Ad was shown
     * @return this for fluent API purposes
     */
    public InterstitialAd2<E> loadAndShowLater(int frequency, int firstLoad, int period, int wait)
    {
        final InterstitialAd2<E> loaded = load(frequency, firstLoad, period, wait);
        // This is posted after load's own Runnable on the same handler, so show sees the state
        // onLoad left. The maximum wait lets the Ad be presented whenever it arrives; if canShow
        // rejected the load, show does nothing.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                loaded.show(Integer.MAX_VALUE);
            }
        });
        return loaded;
    }
    
    /**
     * step runs from 1 to 5: rejected by count, by period, by wait or by the avoid window, or
     * accepted.
     */
    private void logDecision(int step, int frequency, int firstLoad, int period, int wait, long time)
    {
        if (debug) Log.d(logTag, "addInterstitial." +
                                    "[" + step + "] count=" + callCount +
                                    " shown=" + lastShownCount +
                                    " millis=" + timeFormat.format(lastShownNanos / 1000000L) +
                                    " time=" + timeFormat.format(time / 1000000L) +
                                    
                                    " | start=" + firstLoad +
                                    " period=" + period +
                                    " millis=" + timeFormat.format(wait) +
                                    
                                    " weight=" + frequency);
    }
}
