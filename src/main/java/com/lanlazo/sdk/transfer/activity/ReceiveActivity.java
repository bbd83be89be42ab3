/*
 * Lets the user type a transfer key, or take one from the launch intent, and starts a receive
 * through the shared transfer manager. Once the transfer actually begins, it hands off to
 * ActivityActivity. submitKey and handleIntent both lead to startReceive, which shows progress and
 * sets busy. transferCallback then either shows a mapped error and resets the form through
 * hideProgress, or opens ActivityActivity. When the task reports onFinished, it is kept in
 * transfer and activityListener waits for the real transfer start. The busy flag blocks repeated
 * submissions until an error clears it.
 */
package com.lanlazo.sdk.transfer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;
import com.lanlazo.sdk.transfer.manager.TransferManager;

public class ReceiveActivity extends TransferActivity {
	private EditText keyEditText;
	private ProgressBar progressBar;
	private View downloadButton;
	private View errorLayout;
	private TextView helpText;
	private TextView errorText;
	/**
	 * Holds a task only from onFinished until the hand-off or release, and is null otherwise, so
	 * releaseTransfer can skip it.
	 */
	private AbstractTask transfer;
	/**
	 * Set by showProgress and cleared only by hideProgress; while it is true, submitKey and
	 * startReceive ignore requests.
	 */
	private boolean busy = false;

	/**
	 * Fires when the file transfer itself begins. It detaches both listeners so this finishing
	 * activity gets no more callbacks, and clears transfer so releaseTransfer in onDestroy does
	 * not cancel it.
	 */
	private FileTransferTask.TransferProgressListener activityListener = new FileTransferTask.TransferProgressListener() {
		@Override
		public void onTransferStarted(FileTransferTask task) {
			task.removeProgressListener(activityListener);
			task.removeListener(transferCallback);

			Intent intent = new Intent(getApplicationContext(), ActivityActivity.class);
			transfer = null;
			startActivity(intent);
			finish();
		}
	};

	private AbstractTask.TaskListener transferCallback = new AbstractTask.TaskListener() {
		@Override
		public void onTaskEnded(AbstractTask task) {
			super.onTaskEnded(task);
			// Clearing the reference first means the hideProgress call below finds nothing to
			// cancel through releaseTransfer.
			transfer = null;

			if (task.hasError()) {
				hideProgress();

				// error codes reported by the task
				int error = task.getLastError();
				String text;
				// Known codes get their own message strings. Any other code, for example 500, goes
				// into the generic format string with the number filled in.
				switch (error) {
					case 524:
						text = getString(R.string.sdk_transfer_error_bypeer);
						break;
					case 534:
						text = getString(R.string.sdk_storage_full);
						break;
					case 533:
						text = getString(R.string.sdk_invalid_download_path);
						break;
					case 532:
						text = getString(R.string.sdk_message_invalid_key);
						break;
					default:
						text = String.format(getString(R.string.sdk_transfer_error_with_code), task.getLastError());
				}
				errorText.setText(text);
				// The error view replaces the help text; afterTextChanged swaps them back as soon
				// as the key is edited.
				errorLayout.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(getApplicationContext(), ActivityActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onTaskCreated(AbstractTask task, ApiTask currentTask) {
			super.onTaskCreated(task, currentTask);
			// Keeping the task lets releaseTransfer cancel it if the screen is destroyed before
			// the transfer starts. The cast assumes receive yields a FileTransferTask.
			transfer = task;
			((FileTransferTask) task).addProgressListener(activityListener);
		}
	};

	@Override
	public void applyTheme() {
		super.applyTheme();
		// Runs from BaseActivity.onCreate, after TransferManager.init and before setContentView
		// here.
		setTheme(TransferManager.getInstance().getThemeResId());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_activity_receive);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(resolveAttributeResourceId(R.attr.sdkImageButtonBack));
		progressBar = (ProgressBar) findViewById(R.id.waitProgress);

		keyEditText = (EditText) findViewById(R.id.editKey);
		keyEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP means one Enter press submits once; the key-down event
				// is not consumed.
				if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
						(event.getAction() == KeyEvent.ACTION_UP)) {
					// 버튼 누루기
					downloadButton.performClick();
					return true;
				}
				return false;
			}
		});
		keyEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only for a non-blank trimmed key, so input made only of
				// spaces cannot be submitted.
				downloadButton.setEnabled(!keyEditText.getText().toString().trim().isEmpty());

				if (errorLayout.getVisibility() == View.VISIBLE) {
					errorLayout.setVisibility(View.GONE);
					helpText.setVisibility(View.VISIBLE);
				}
			}
		});

		downloadButton = findViewById(R.id.buttonDownload);
		// Starts disabled because the field begins empty and afterTextChanged has not run yet.
		downloadButton.setEnabled(false);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitKey();
			}
		});
		errorLayout = findViewById(R.id.layoutError);
		helpText = (TextView) findViewById(R.id.textHelp);
		errorText = (TextView) findViewById(R.id.textError);

		Intent intent = getIntent();
		// A launch carrying the manager's start action closes at once instead of showing the form.
		if (intent != null && SdkTransferManager.START_ACTIVITY_ACTION.equals(intent.getAction())) {
			finish();
			return;
		}

		// Runs after every view is bound, because startReceive calls showProgress, which touches
		// progressBar and downloadButton.
		handleIntent(intent);
	}

	protected void handleIntent(Intent intent) {
		// A "key" extra starts receiving with no user input; onNewIntent uses the same path for
		// later intents.
		if (intent != null && intent.hasExtra("key")) {
			String key = intent.getStringExtra("key");
			startReceive(key);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a task that is still held; tasks already handed to ActivityActivity were cleared
		// and are left alone.
		releaseTransfer();
	}

	private void startReceive(String key) {
		if (busy) return;

		TransferManager.getInstance().getTransferManager().receive(key, transferCallback, SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
		showProgress();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyEditText.getWindowToken(), 0);
	}

	private void releaseTransfer() {
		if (transfer != null) {
			// Only a running task is cancelled and reset; the reference is dropped either way.
			if (transfer.isRunning()) {
				transfer.cancel();
				transfer.reset();
			}
			transfer = null;
		}
	}

	private void submitKey() {
		if (busy) return;

		String key = keyEditText.getText().toString().trim();
		if (!key.isEmpty()) {
			startReceive(key);
			// The keyboard is hidden only when a non-blank key was actually submitted.
			hideSoftKeyboard();
		}
	}

	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		downloadButton.setEnabled(false);
		busy = true;
	}

	private void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
		releaseTransfer();
		// Recomputes the button state from the field rather than simply enabling it, following the
		// same rule as afterTextChanged.
		downloadButton.setEnabled(!keyEditText.getText().toString().trim().isEmpty());
		busy = false;
	}
}
