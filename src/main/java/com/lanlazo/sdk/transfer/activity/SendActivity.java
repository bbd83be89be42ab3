/*
 * Loads the files or content URIs from the launch intent on a background executor, checks them,
 * and starts a direct send. It also offers two tabs, one to share by key and one to send to a
 * chosen device. Load results return to the main thread, where an empty list or a total over the
 * cap shows a dialog that closes the activity. Each send path cancels the previous task first. The
 * manager callbacks record the returned task and attach activityListener, which opens
 * ActivityActivity and finishes once the transfer starts.
 */
package com.lanlazo.sdk.transfer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanlazo.net.task.ApiTask;
import com.lanlazo.net.task.SendTask;
import com.lanlazo.sdk.transfer.ExecutorManager;
import com.lanlazo.sdk.transfer.R;
import com.lanlazo.sdk.transfer.command.abstraction.AbstractTask;
import com.lanlazo.sdk.transfer.command.abstraction.FileTransferTask;
import com.lanlazo.sdk.transfer.fragment.SendByKeyFragment;
import com.lanlazo.sdk.transfer.fragment.SendToDeviceFragment;
import com.lanlazo.sdk.transfer.manager.SdkTransferManager;
import com.lanlazo.sdk.transfer.manager.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendActivity extends TransferActivity {
	/**
	 * The latest task from a manager callback. cancelTransfer and activityListener set it to null,
	 * so each task is cancelled at most once from here.
	 */
	private FileTransferTask transfer;
	private ViewPager viewPager;
	private SendPagerAdapter pagerAdapter;
	private List<SendTask.FileInfo> items;
	/**
	 * Passed to each URI TransferFile during loading. cancelTransfer sets it, and onCreate clears
	 * it before loading.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	private FileTransferTask.TransferMessageListener transferCallback = new FileTransferTask.TransferMessageListener() {
		@Override
		public void onKeyChanged(FileTransferTask task, String key) {
			((SendByKeyFragment) pagerAdapter.getItem(0)).setKey(key);
		}
	};

	/**
	 * Detaches both listeners and clears transfer so cancelTransfer in onDestroy leaves the
	 * running transfer alone, then hands off to ActivityActivity.
	 */
	private FileTransferTask.TransferProgressListener activityListener = new FileTransferTask.TransferProgressListener() {
		@Override
		public void onTransferStarted(FileTransferTask task) {
			task.removeMessageListener(transferCallback);
			task.removeProgressListener(activityListener);

			Intent intent = new Intent(getApplicationContext(), ActivityActivity.class);
			transfer = null;
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Does nothing unless the task reports an error. Code 524 gets its own message, and every
	 * other code is shown by number in a snackbar.
	 */
	private void showTransferError(AbstractTask task) {
		if (task.hasError()) {
			if (task.getLastError() == 524) {
				showSnackbarRes(R.string.sdk_transfer_error_bypeer);
			} else {
				showSnackbar(String.format(getString(R.string.sdk_transfer_error_with_code), task.getLastError()));
			}
		}
	}

	/**
	 * Callback for device and upload sends: it tracks the task and waits for the transfer start,
	 * without subscribing to key changes.
	 */
	private class ManagerCallback extends AbstractTask.TaskListener {
		@Override
		public void onTaskEnded(AbstractTask task) {
			super.onTaskEnded(task);
			transfer = null;
			showTransferError(task);
		}

		@Override
		public void onTaskCreated(AbstractTask task, ApiTask currentTask) {
			super.onTaskCreated(task, currentTask);
			transfer = (FileTransferTask) task;
			transfer.addProgressListener(activityListener);
		}
	}

	/**
	 * Same as ManagerCallback, but also subscribes transferCallback, so the direct send after
	 * loading keeps the key tab updated.
	 */
	private class ManagerCallbackWithListener extends AbstractTask.TaskListener {
		@Override
		public void onTaskEnded(AbstractTask task) {
			super.onTaskEnded(task);
			transfer = null;
			showTransferError(task);
		}

		@Override
		public void onTaskCreated(AbstractTask task, ApiTask currentTask) {
			super.onTaskCreated(task, currentTask);
			// The key listener is added before activityListener; both are removed again when the
			// transfer starts.
			task.addMessageListener(transferCallback);
			transfer = (FileTransferTask) task;
			transfer.addProgressListener(activityListener);
		}
	}

	/**
	 * Called with the id picked in the device tab; any earlier task is cancelled so only one send
	 * is tracked.
	 */
	private void startSend(String key) {
		cancelTransfer();
		TransferManager.getInstance().getTransferManager().sendToDevice(key, items, new ManagerCallback(), SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
	}

	/**
	 * Back and the home button both lead here. OK closes the activity, whose onDestroy then
	 * cancels the tracked task, and Cancel only dismisses the dialog.
	 */
	private void showCancelConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_cancel_sending);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Builds the two tabs lazily and caches them in pages, so each position gets one fragment
	 * whose listener is wired once.
	 */
	private class SendPagerAdapter extends FragmentPagerAdapter {
		private Fragment[] pages = new Fragment[2];

		public SendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// pages has two slots, so positions 0 and 1 are the valid ones. The first call creates
			// the fragment, and later calls return the cached one.
			if (pages[position] == null) {
				switch (position) {
					case 0:
						SendByKeyFragment keyFragment = new SendByKeyFragment();
						keyFragment.setOnSendToDeviceListener(new SendByKeyFragment.OnSendToDeviceListener() {
							@Override
							public void onSendToDevice() {
								sendToDevice();
							}
						});
						pages[position] = keyFragment;
						break;
					case 1:
						SendToDeviceFragment deviceFragment = new SendToDeviceFragment();
						deviceFragment.setOnDeviceSelectedListener(new SendToDeviceFragment.OnDeviceSelectedListener() {
							@Override
							public void onDeviceSelected(String to) {
								startSend(to);
							}
						});
						pages[position] = deviceFragment;
						break;
				}
			}
			return pages[position];
		}

		@Override
		public int getCount() {
			// The tab count follows the cache size, 2.
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getResources().getString(R.string.title_transfer_key);
				case 1:
					return getResources().getString(R.string.title_send_to_device);
			}
			// Reached only for positions other than 0 and 1.
			return super.getPageTitle(position);
		}
	}

	/**
	 * Background loader built from either files or URIs; the constructor chosen leaves the other
	 * array null.
	 */
	private class ContentLoader implements Runnable {
		final File[] files;
		final Parcelable[] uris;

		public ContentLoader(Parcelable[] uris) {
			this.files = null;
			this.uris = uris;
		}

		public ContentLoader(File[] files) {
			this.files = files;
			this.uris = null;
		}

		@Override
		public void run() {
			// Stays null if neither array is set, and the main-thread step treats that like an
			// empty result.
			List<SendTask.FileInfo> result = null;
			if (files != null) {
				result = new ArrayList<SendTask.FileInfo>(files.length);
				for (File file : files) {
					SdkTransferManager.TransferFile item = new SdkTransferManager.TransferFile(file);
					// Invalid entries are dropped silently, so three files with one invalid give a
					// two-item list.
					if (item.isValid()) {
						result.add(item);
					}
				}
			} else if (uris != null) {
				result = new ArrayList<SendTask.FileInfo>(uris.length);
				for (Parcelable oUri : uris) {
					// Each Parcelable is cast to Uri, so the "uri" extra is expected to hold only
					// Uri objects.
					Uri uri = (Uri) oUri;
					SdkTransferManager.TransferFile item = new SdkTransferManager.TransferFile(SendActivity.this, uri, cancelled);
					if (item.isValid()) {
						result.add(item);
					}
				}
			}

			final List<SendTask.FileInfo> fresult = result;
			// Posted to the main looper because the follow-up assigns items, shows dialogs and
			// starts the send.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A screen left while loading shows and sends nothing.
					if (cancelled.get() || isFinishing()) {
						return;
					}
					if (fresult != null && !fresult.isEmpty()) {
						items = fresult;

						// Sizes are summed in a long, so totals above the int range are counted
						// correctly.
						long size = 0;
						for (SendTask.FileInfo item : items) {
							size += item.getSize();
						}
						// at most 20 GB in total
						if (size > 21474836480L) {
							// Over the cap, nothing is sent and the activity finishes when the
							// dialog is dismissed.
							showDialogRes(R.string.sdk_file_max, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
							});
							return;
						}

						sendItems();
					} else {
						showDialogRes(R.string.sdk_send_action_failed, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
					}
				}
			});
		}
	}

	/**
	 * The direct send uses the callback that also relays key changes to the key tab.
	 */
	private void sendItems() {
		TransferManager.getInstance().getTransferManager().sendDirect(items, new ManagerCallbackWithListener(), SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
	}

	/**
	 * First sets the flag handed to URI TransferFile objects, then asks the manager to cancel the
	 * tracked task, if any.
	 */
	private void cancelTransfer() {
		cancelled.set(true);
		if (transfer != null) {
			TransferManager.getInstance().getTransferManager().cancelTransfer(transfer);
			transfer = null;
		}
	}

	/**
	 * The key tab's send action replaces any current task with an upload of the same loaded items.
	 */
	private void sendToDevice() {
		cancelTransfer();
		TransferManager.getInstance().getTransferManager().upload(items, new ManagerCallback(), SdkTransferManager.UiMode.UI_MODE_ACTIVITY);
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		setTheme(TransferManager.getInstance().getThemeResId());
	}

	@Override
	public void onBackPressed() {
		showCancelConfirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_activity_send);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(resolveAttributeResourceId(R.attr.sdkImageButtonBack));

		pagerAdapter = new SendPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		Intent intent = getIntent();
		// Unlike ReceiveActivity, a missing intent also closes the screen, since there is nothing
		// to send.
		if (intent == null || SdkTransferManager.START_ACTIVITY_ACTION.equals(intent.getAction())) {
			finish();
			return;
		}

		ContentLoader load = null;
		// The "file" extra wins over "uri" when both are present; a null or empty array leaves
		// load null, and the screen closes.
		if (intent.hasExtra("file")) {
			File[] files = (File[]) intent.getSerializableExtra("file");
			if (files != null && files.length > 0) {
				load = new ContentLoader(files);
			}
		} else if (intent.hasExtra("uri")) {
			Parcelable[] uris = intent.getParcelableArrayExtra("uri");
			if (uris != null && uris.length > 0) {
				load = new ContentLoader(uris);
			}
		}

		if (load == null) {
			finish();
			return;
		}

		// Cleared just before queuing so URI loading starts with the flag unset.
		cancelled.set(false);
		ExecutorManager.getInstance().getExecutor(ExecutorManager.ExecutorCategory.ContentProvider).execute(load);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels whatever task is still tracked; tasks already handed to ActivityActivity were
		// nulled and keep running.
		cancelTransfer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home asks for confirmation here instead of TransferActivity's immediate finish; other
		// items, including the info action, still reach the parent handler.
		if (id == android.R.id.home) {
			showCancelConfirm();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
