package com.ralderel.cafecore.progress;

/**
 * Receives the state of a task's progress.
 */
public interface ProgressListener
{
    /**
     * @param shown    whether the progress should be visible
     * @param loading  the total amount of work
     * @param done     the work done so far
     * @param name     the task's label
     * @param progress done / loading, from 0 to 1
     * @param text     a text to show with it
     */
    void update(boolean shown, int loading, int done, String name, double progress, String text);
}
