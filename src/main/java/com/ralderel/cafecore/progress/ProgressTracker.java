/*
 * Holds one task's progress under a lock and pushes a snapshot of it to every listener after each
 * change. Each setter changes its field inside lock and then calls notifyListeners. That method
 * copies all fields under the same lock and calls the listeners outside it, so a listener may call
 * back into the tracker. start or reset mark the task running and finish stops it; shown is true
 * only in between, and only while visible.
 */
package com.ralderel.cafecore.progress;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a task's progress and tells every listener each change.
 */
public class ProgressTracker
{
    /**
     * Copy-on-write, so a listener can be added while a notification is iterating; the loop sees
     * the list as it was when it began.
     */
    private final CopyOnWriteArrayList<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private boolean visible = true;
    private boolean showProgress = true;
    private boolean showText = true;
    private boolean running = false;
    private String label = "";
    private String text = "";
    private int max = 0;
    private int done = 0;

    public void addListeners(ProgressListener[] added)
    {
        for (ProgressListener l : added)
        {
            // Null entries are skipped, and a listener already present is not added a second time.
            if (l != null) listeners.addIfAbsent(l);
        }
    }

    /**
     * @param visible      whether a running task is shown at all
     * @param showProgress whether the fraction done is passed on (else 0)
     * @param showText     whether the text is passed on (else "")
     */
    public void configure(boolean visible, boolean showProgress, boolean showText)
    {
        synchronized (lock)
        {
            this.visible = visible;
            this.showProgress = showProgress;
            this.showText = showText;
        }
    }

    /**
     * Starts the task again: nothing done, no total, no text.
     */
    public void reset()
    {
        synchronized (lock)
        {
            running = true;
            done = 0;
            max = 0;
            text = "";
        }
        notifyListeners();
    }

    /**
     * Starts the task again with the given total.
     */
    public void start(int max)
    {
        synchronized (lock)
        {
            running = true;
            // Unlike reset, start keeps the current text.
            done = 0;
            this.max = max;
        }
        notifyListeners();
    }

    public void setLabel(String label)
    {
        synchronized (lock)
        {
            this.label = label;
        }
        notifyListeners();
    }

    public void setText(String text)
    {
        synchronized (lock)
        {
            this.text = text;
        }
        notifyListeners();
    }

    public void setProgress(int done)
    {
        synchronized (lock)
        {
            this.done = done;
        }
        notifyListeners();
    }

    public void setMax(int max)
    {
        synchronized (lock)
        {
            this.max = max;
        }
        notifyListeners();
    }

    /**
     * Ends the task: all done, no longer shown.
     */
    public void finish()
    {
        synchronized (lock)
        {
            running = false;
            // done is set to max so the last update reports the full total; with max 0 the
            // fraction stays 0.
            done = max;
        }
        notifyListeners();
    }

    private void notifyListeners()
    {
        final boolean shown;
        final int loading, current;
        final String name, message;
        final double fraction;
        synchronized (lock)
        {
            shown = running && visible;
            loading = max;
            current = done;
            name = label;
            // Clamped to 0..1: done 150 of max 100 gives 1.0, and done -5 gives 0.0. When max is 0
            // or showProgress is off the result is 0 and no division happens.
            fraction = showProgress && max > 0 ? Math.min(1.0, Math.max(0.0, done / (double) max)) : 0.0;
            message = showText ? text : "";
        }
        // Listeners run on the caller's thread after the lock is released, so snapshots taken by
        // two threads can reach a listener in either order.
        for (ProgressListener l : listeners)
        {
            l.update(shown, loading, current, name, fraction, message);
        }
    }
}
