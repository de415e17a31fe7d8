/*
 * Inflates a gauge layout chosen by Size into an activity's view tree and wraps it in a
 * ProgressController, together with the handler, the gauge's bar and text view ids and the chosen
 * mode. The class holds no state and cannot be instantiated.
 */
package com.ralderel.cafedroid.progress;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.ralderel.cafedroid.AppResources;
import com.ralderel.cafedroid.ui.util.ViewInflater;

/**
 * Builds the gauge progress view (bar and text) of a screen. Its {@link ProgressDisplay.Mode} is
 * inherited as {@code TitleBarStyles.Mode}.
 */
public final class TitleBarStyles implements ProgressDisplay {

    /**
     * The height of the gauge, one layout each.
     */
    public enum Size {
        /**
         * MED is the only size; each constant carries the layout resource that create inflates for
         * it.
         */
        MED(AppResources.LayoutIds.gauge_progress_view_med);

        final int layoutRes;

        Size(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }

    private TitleBarStyles() {
    }

    /**
     * Inflates the gauge of the given size into the LinearLayout rootLayoutId, after the view
     * anchorViewId, and returns the controller that shows progress in it.
     */
    public static ProgressController create(Handler handler, Activity activity, int rootLayoutId,
                                            int anchorViewId, Mode mode, Size size) {
        // The gauge's root view is cast to ViewGroup, and the controller receives that inflated
        // gauge along with the ids of its bar and text views.
        ViewGroup gauge = (ViewGroup) ViewInflater.inflateAfter(activity, rootLayoutId, size.layoutRes,
                anchorViewId);
        return new ProgressController(handler, gauge, AppResources.ViewIds.gauge_progress_bar,
                AppResources.ViewIds.gauge_progress_text, mode);
    }
}
