/*
 * Shows progress reported from any thread on a bar and a text view by posting the view changes to
 * a Handler. update compares each report with the last applied state and posts a runnable only
 * when visibility, progress, text or the display mode changed. The runnable sets visibility
 * through applyMode or hideAll, records the new state, then writes the bar and label as the mode
 * requires. setMode only marks the state dirty, so a mode change takes effect on the next update.
 * Null views are skipped throughout, so a layout may omit the bar or the text.
 */
package com.ralderel.cafedroid.progress;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderel.cafecore.progress.ProgressListener;

/**
 * UI controller that displays a progress bar and/or text.
 */
public class ProgressController implements ProgressListener {

    private final Handler handler;
    private final ViewGroup container;
    /**
     * Starts null, so any non-null mode given to the constructor marks the controller dirty and
     * the first update posts and applies it.
     */
    private volatile ProgressDisplay.Mode mode;
    private final ProgressBar progressBar;
    private final TextView textView;

    /**
     * These four mirror what the views last showed. They change only inside the posted runnable,
     * on the handler's thread.
     */
    private volatile boolean dirty = false;
    private volatile boolean shown = false;
    private volatile double progressValue = 0;
    private volatile String textValue = "";

    public ProgressController(final Handler handler, final ViewGroup container, final ProgressBar progressBar,
                              final TextView textView, final ProgressDisplay.Mode mode) {

        this.handler = handler;
        this.container = container;
        this.progressBar = progressBar;
        this.textView = textView;

        setMode(mode);
    }

    public ProgressController(final Handler handler, final ViewGroup container, final int idBar, final int idText,
                              final ProgressDisplay.Mode mode) {
        // findViewById returns null when an id is missing from the container, and the helpers then
        // skip that view.
        this(handler, container, (ProgressBar) container.findViewById(idBar), (TextView) container.findViewById(idText),
                mode);
    }

    /**
     * Doesn't touch the views. The next update posts even if nothing else changed, and reapplies
     * visibility if shown.
     */
    public void setMode(final ProgressDisplay.Mode mode) {
        if (this.mode != mode) {
            this.mode = mode;
            this.dirty = true;
        }
    }

    /**
     * Posts nothing while the mode is NONE and unchanged, or when shown, progress and text all
     * equal the last applied values; text must be non-null for that comparison. State is updated
     * only when the runnable runs, so several calls made before then may each post.
     */
    @Override
    public void update(final boolean shown, int loading, int done, String name, final double progress, final String text) {
        /* if the mode doesn't have changed... */
        if (!dirty && (mode == ProgressDisplay.Mode.NONE)) {
            /* ...and the mode is NONE */
        } else if (!dirty && (shown == this.shown) && (progress == progressValue) && text.equals(textValue)) {
            /* ...and nothing in the visible state has changed... */
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Visibility is touched only when shown flips, or when the mode changed while
                    // shown. applyMode resets the bar and text and then shows the views for the
                    // current mode; hiding collapses all three.
                    if (shown && (!ProgressController.this.shown || dirty)) {
                        applyMode(container, progressBar, textView, mode);
                        ProgressController.this.shown = shown;
                    } else if (!shown && ProgressController.this.shown) {
                        hideAll(container, progressBar, textView);
                        ProgressController.this.shown = shown;
                    }

                    // Cleared here even when hidden, because a later show still applies the mode
                    // when shown flips to true.
                    dirty = false;
                    ProgressController.this.shown = shown;
                    progressValue = progress;
                    textValue = text;

                    // Bar and label are written even while hidden, and any mode other than NONE,
                    // BAR and TEXT writes both.
                    switch (mode) {
                        case NONE:
                            break;

                        case BAR:
                            setBarProgress(progressBar, progress);
                            break;

                        case TEXT:
                            setLabelText(textView, text);
                            break;

                        default:
                            setBarProgress(progressBar, progress);
                            setLabelText(textView, text);
                            break;
                    }
                }
            });
        }
    }

    public static void applyMode(final ViewGroup container, final ProgressBar progressBar, final TextView textView,
                                 final ProgressDisplay.Mode mode) {
        // A max of 1000 matches setBarProgress, which scales a 0-to-1 fraction by 1000.
        setBarMax(progressBar, 1000);
        setBarProgress(progressBar, 0);
        setLabelText(textView, "");

        switch (mode) {
            case NONE:
                setViewVisibility(container, View.GONE);
                setViewVisibility(progressBar, View.GONE);
                setViewVisibility(textView, View.GONE);
                break;

            case BAR:
                setViewVisibility(container, View.VISIBLE);
                setViewVisibility(progressBar, View.VISIBLE);
                setViewVisibility(textView, View.GONE);
                break;

            case TEXT:
                setViewVisibility(container, View.VISIBLE);
                setViewVisibility(progressBar, View.GONE);
                setViewVisibility(textView, View.VISIBLE);
                break;

            default:
                setViewVisibility(container, View.VISIBLE);
                setViewVisibility(progressBar, View.VISIBLE);
                setViewVisibility(textView, View.VISIBLE);
                break;
        }
    }

    /**
     * Collapses all three views with GONE, skipping null ones. It doesn't clear the bar or text;
     * applyMode resets them on the next show.
     */
    public static void hideAll(final ViewGroup container, final ProgressBar progressBar, final TextView textView) {
        setViewVisibility(container, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(textView, View.GONE);
    }

    private static void setViewVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static void setBarMax(final ProgressBar progressBar, final int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    /**
     * The cast truncates, so 0.4567 becomes 456 of 1000.
     */
    private static void setBarProgress(final ProgressBar progressBar, final double progress) {
        if (progressBar != null) {
            progressBar.setProgress((int) (1000 * progress));
        }
    }

    private static void setLabelText(final TextView textView, final String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
