/*
 * Builds alert dialogs on the calling thread but creates and shows them later through a Handler
 * post, handing back a DeferredDialog at once. A caller may cancel or dismiss that handle before
 * the real dialog exists, and the request is replayed once it is shown. Every show method ends in
 * showDialogWithNegative; the resource-id variants first resolve their strings through
 * activity.getString.
 */
package com.ralderel.cafedroid.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class DialogHelper
{
	private final static String TAG = "c";
	private final Activity activity;
	private final Handler handler;
    /**
     * Applies to every dialog this helper builds.
     */
    private final boolean cancelable;
    /**
     * 0 means no icon.
     */
    private final int iconResId;

    /**
     * Package-private full constructor; the public ones pass 0 for the icon.
     */
    DialogHelper(Activity activity, Handler handler, boolean cancelable, int iconResId)
    {
        this.activity = activity;
        this.handler = handler;
        this.cancelable = cancelable;
        this.iconResId = iconResId;
    }
    
	public DialogHelper(Activity activity, Handler handler, boolean cancelable)
	{
		this(activity, handler, cancelable, 0);
	}

	public DialogHelper(Activity activity, Handler handler)
	{
		this(activity, handler, false, 0);
	}

	public DialogInterface showDialog(
            String title, 
            String msg, 
            String buttonLabel, 
			final DialogInterface.OnClickListener closeListener,
            final DialogInterface.OnCancelListener cancelListener)
	{
        // A null negative label means no negative button.
        return showDialogWithNegative(title, msg, buttonLabel, closeListener, null, null, cancelListener);
    }

    public DialogInterface showDialogWithNegative(
            String title,
            String msg,
            final String positiveButtonLabel,
            final DialogInterface.OnClickListener positiveListener,
            final String negativeButtonLabel,
            final DialogInterface.OnClickListener negativeListener,
            final DialogInterface.OnCancelListener cancelListener)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Returned before any dialog exists; it later receives the dialog from the posted
		// Runnable.
		final DeferredDialog deferredDialog = new DeferredDialog();

		builder.setMessage(msg)
        .setTitle(title)
        .setCancelable(cancelable)
        .setPositiveButton(positiveButtonLabel, positiveListener)
        .setOnCancelListener(cancelListener);

        if (iconResId != 0)
        {
            builder.setIcon(iconResId);
        }
        
        // The negative button needs only a label; its listener may be null.
        if(negativeButtonLabel != null)
        {
            builder.setNegativeButton(negativeButtonLabel, negativeListener);
        }
		
		// create and show run on the handler's looper thread, after this method has returned.
		handler.post(new Runnable()
        {
            @Override
			public void run()
			{
				try
				{
                    // For a finishing activity the dialog is never created, and the handle's
                    // cancel and dismiss then only set flags.
                    if (!activity.isFinishing())
                    {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        deferredDialog.setDialog(dialog);
                    }
				}
				catch (Exception ex)
				{
                    // Failures are logged, and the handle stays without a dialog.
                    logError(ex);
				}
			}
		});

		return deferredDialog;
	}

    public DialogInterface showAlert(
            String title,
            String msg,
            String buttonLabel)
    {
        // One button with no listeners.
        return showDialog(title, msg, buttonLabel, null, null);
    }

    public DialogInterface showDialogRes(
            int title, 
            int msg, 
            int buttonLabel, 
			final DialogInterface.OnClickListener closeListener,
            final DialogInterface.OnCancelListener cancelListener)
	{
        return showDialog(
                activity.getString(title), 
                activity.getString(msg),
                activity.getString(buttonLabel),
                closeListener,
                cancelListener);
    }

    public DialogInterface showDialogResWithNegative(
            int title,
            int msg,
            int positiveButtonLabel,
            final DialogInterface.OnClickListener positiveListener,
            int negativeButtonLabel,
            final DialogInterface.OnClickListener negativeListener,
            final DialogInterface.OnCancelListener cancelListener)
    {
        // The negative label is always resolved here, so this variant always has a negative
        // button.
        return showDialogWithNegative(
                activity.getString(title),
                activity.getString(msg),
                activity.getString(positiveButtonLabel),
                positiveListener,
                activity.getString(negativeButtonLabel),
                negativeListener,
                cancelListener);
    }

    public DialogInterface showAlert(
            int title,
            int msg,
            int buttonLabel)
    {
        return showDialogRes(title, msg, buttonLabel, null, null);
    }

    /**
     * Protected so a subclass can change how show failures are reported.
     */
    protected void logError(Exception ex)
    {
        Log.e(TAG, "can't show dialog", ex);
    }
	
	/**
	 * Handle returned to callers. It records cancel and dismiss requests under its own lock and
	 * applies them to the real dialog once setDialog supplies it.
	 */
	private class DeferredDialog implements DialogInterface
	{
		private final Object lock = new Object();
		private boolean cancelled = false;
		private boolean dismissed = false;
		/**
		 * Null until setDialog runs on the handler thread.
		 */
		private DialogInterface dialog = null;

		void setDialog(DialogInterface dialog)
		{
			synchronized (lock)
			{
				this.dialog = dialog;

				// If both were requested before the dialog existed, only cancel is replayed.
				if (cancelled)
				{
					this.dialog.cancel();
				}
				else if (dismissed)
				{
					this.dialog.dismiss();
				}
			}
		}

		@Override
		public void cancel()
		{
			synchronized (lock)
			{
				// The flag is set even when the dialog exists.
				cancelled = true;
				if (dialog != null)
				{
					dialog.cancel();
				}
			}
		}

		@Override
		public void dismiss()
		{
			synchronized (lock)
			{
				dismissed = true;
				if (dialog != null)
				{
					dialog.dismiss();
				}
			}
		}
	}
}
