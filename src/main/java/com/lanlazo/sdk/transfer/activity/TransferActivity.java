/*
 * Shared parent of the send and receive screens that adds the transfer menu. The home button
 * closes the screen and the info item opens a how-it-works dialog. applyTheme is empty here;
 * subclasses override it to set their theme.
 */
package com.lanlazo.sdk.transfer.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlazo.sdk.transfer.R;

public class TransferActivity extends BaseActivity {
	@Override
	public void applyTheme() {
	}

	private void showHowItWorks() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_how_it_works);
		builder.setMessage(R.string.how_it_works);
		// The OK handler is empty, so the button only closes the dialog. This dialog is not added
		// to BaseActivity's tracked list.
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_transfer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// SendActivity overrides this to ask for confirmation first, so the direct finish applies
		// to ReceiveActivity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		if (id == R.id.action_info) {
			showHowItWorks();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
