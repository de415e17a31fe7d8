/*
 * Wraps an indeterminate progress dialog in a DialogInterface that the loader can hold before the
 * dialog exists. Showing and dismissing are both posted to the same handler. The closed flag is
 * set before the dismissal is queued, so a dismiss that comes before the queued show stops the
 * dialog from ever appearing.
 */
package com.ralderel.talktext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.ralderel.audible.R;
import com.ralderel.talktext.speech.TextLoader;

/**
 * Builds the "please wait" dialog shown while a web article loads. The loader calls from its own
 * thread, so the dialog is shown and dismissed on the handler's thread; cancelling the dialog
 * stops the loader.
 */
public class WaitDialogFactory
{
    private final Activity activity;
    private final Handler handler;
    private final TextLoader loader;

    public WaitDialogFactory(Activity activity, Handler handler, TextLoader loader)
    {
        this.activity = activity;
        this.handler = handler;
        this.loader = loader;
    }

    /**
     * Returns at once; the dialog appears when the handler runs, unless it was dismissed before,
     * and never without an activity to show it in.
     */
    public DialogInterface createWaitingDialog()
    {
        final WaitingDialog waiting = new WaitingDialog();
        handler.post(waiting::show);
        return waiting;
    }

    private class WaitingDialog implements DialogInterface
    {
        /**
         * Both fields are volatile because show runs on the handler thread while cancel and
         * dismiss may be called from the loader's thread.
         */
        private volatile ProgressDialog dialog = null;
        private volatile boolean closed = false;

        void show()
        {
            if (closed || activity == null || activity.isFinishing())
            {
                return;
            }
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setIndeterminate(true);
            progress.setTitle(R.string.wait_loading_title);
            progress.setMessage(loader.getLookupKey() != null ? loader.getLookupKey() : "");
            progress.setCancelable(true);
            // A back press cancels the dialog, which runs cancel and so also stops the loader.
            progress.setOnCancelListener(d -> cancel());
            dialog = progress;
            progress.show();
        }

        @Override
        public void cancel()
        {
            loader.stop();
            dismiss();
        }

        @Override
        public void dismiss()
        {
            closed = true;
            handler.post(() -> {
                ProgressDialog shown = dialog;
                // Skips a dialog that was never shown or was already closed by a cancel, so
                // dismissing twice does nothing.
                if (shown != null && shown.isShowing())
                {
                    shown.dismiss();
                }
            });
        }
    }
}
