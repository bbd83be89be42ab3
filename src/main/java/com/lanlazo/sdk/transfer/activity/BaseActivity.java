/*
 * Base for the SDK screens. In onCreate it initialises the shared TransferManager and applies the
 * subclass theme. It also offers dialog, toast and snackbar helpers and theme-attribute lookups.
 * Dialogs opened through showDialog are tracked so onDestroy can dismiss any still showing.
 */
package com.lanlazo.sdk.transfer.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.manager.TransferManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Created lazily on the first dialog. It is copy-on-write so dismiss listeners can remove
	 * entries while onDestroy loops over it.
	 */
	private List<AlertDialog> dialogs;

	protected void showDialog(String text, final DialogInterface.OnDismissListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.button_ok, null);

		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// The caller's listener runs first, then the dialog is dropped from tracking.
				if (listener != null) listener.onDismiss(d);
				if (dialogs != null) dialogs.remove(d);
			}
		});
		if (dialogs == null) {
			dialogs = new CopyOnWriteArrayList<AlertDialog>();
		}
		dialogs.add(dialog);
		dialog.show();
	}

	protected void showDialogRes(int id, DialogInterface.OnDismissListener listener) {
		showDialog(getString(id), listener);
	}

	protected void showAlert(String text) {
		showDialog(text, null);
	}

	protected void showAlertRes(int id) {
		showAlert(getString(id));
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showToastRes(int id) {
		showToast(getString(id));
	}

	protected void showSnackbar(String text) {
		// Shown for 5000 ms. The OK action's handler is empty, so tapping it only dismisses the
		// snackbar.
		Snackbar.make(findViewById(android.R.id.content), text, 5000)
				.setAction(R.string.button_ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	protected void showSnackbarRes(int id) {
		showSnackbar(getString(id));
	}

	protected int resolveAttributeData(int attr) {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(attr, typedValue, true);
		// Returns the raw resolved value, such as a colour. The method below returns the
		// referenced resource id instead, which is 0 when the attribute points at no resource.
		return typedValue.data;
	}

	protected int resolveAttributeResourceId(int attr) {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}

	protected android.graphics.drawable.Drawable resolveAttributeDrawable(int attr) {
		int resourceId = resolveAttributeResourceId(attr);
		return resourceId != 0 ? android.support.v4.content.ContextCompat.getDrawable(this, resourceId) : null;
	}

	protected abstract void applyTheme();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init comes before applyTheme because subclasses read their theme id from
		// TransferManager.getInstance().
		TransferManager.init(getApplicationContext());

		applyTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (dialogs != null) {
			// Each dismiss triggers that dialog's listener, which removes it from the list during
			// this loop.
			for (AlertDialog item : dialogs) {
				item.dismiss();
			}
		}
	}
}
