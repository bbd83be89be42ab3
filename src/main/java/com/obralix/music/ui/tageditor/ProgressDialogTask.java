/*
 * A background task base that shows a subclass-built progress dialog while the work runs,
 * optionally after a delay. The dialog is removed when the task finishes or is cancelled. Context
 * and dialog are held weakly, so a running task does not keep them alive. A dismissed flag stops a
 * delayed show from opening the dialog after the work is done.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class ProgressDialogTask<Params, Progress, Result>
		extends AsyncTask<Params, Progress, Result> {

	private final int delayMillis;
	private WeakReference<Context> contextRef;
	private WeakReference<Dialog> dialogRef;
	/**
	 * Set on finish or cancel and read by showDialog; these callbacks all run on the main thread,
	 * so a late delayed show does nothing.
	 */
	private boolean dismissed;

	public ProgressDialogTask(Context context) {
		this(context, 0);
	}

	public ProgressDialogTask(Context context, int delayMillis) {
		super();
		this.delayMillis = delayMillis;

		contextRef = new WeakReference<>(context);
		// Starts empty, so getDialog returns null until showDialog runs, for example during the
		// delay.
		dialogRef = new WeakReference<>(null);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (delayMillis > 0) {
			// With delayMillis of 500 and a task that finishes in 200 ms, dismissed is set first
			// and the dialog never appears.
			new Handler().postDelayed(() -> showDialog(), delayMillis);
		} else {
			showDialog();
		}
	}

	private void showDialog() {
		Context context = getContext();

		// context is null once the weakly held context has been collected.
		if (!dismissed && context != null) {
			Dialog dialog = createDialog(context);
			dialogRef = new WeakReference<>(dialog);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);

		Dialog dialog = getDialog();

		if (dialog != null) {
			updateDialogProgress(dialog, values);
		}
	}

	protected Context getContext() {
		return contextRef.get();
	}

	protected Dialog getDialog() {
		return dialogRef.get();
	}

	protected abstract Dialog createDialog(Context context);

	protected void updateDialogProgress(Dialog dialog, Progress... values) {

	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		dismissDialog();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismissDialog();
	}

	private void dismissDialog() {
		dismissed = true;
		// Any exception from dismiss is printed and ignored, so finishing the task never throws
		// here.
		try {
			Dialog dialog = getDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
		}catch (Exception ex){
            ex.printStackTrace();
		}
	}
}
