/*
 * Adapts a ProgressController to the BaseProgressListener type by passing each update call
 * straight through with its arguments unchanged.
 */
package com.ralderel.cafedroid.progress;

import com.ralderel.cafecore.progress.BaseProgressListener;

/**
 * Forwards every progress update to a {@link ProgressController}.
 */
public class ProgressForwarder extends BaseProgressListener {

    private ProgressController delegate;

    public ProgressForwarder(ProgressController delegate) {
        this.delegate = delegate;
    }

    /**
     * loading, done and name are passed along too, though the controller ignores them.
     */
    @Override
    public void update(boolean shown, int loading, int done, String name, double progress, String message) {
        delegate.update(shown, loading, done, name, progress, message);
    }
}
