/*
 * Opens and closes at once: onCreate calls finish right after the base setup, so nothing is shown.
 */
package com.lanlazo.sdk.transfer.activity;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();
	}
}
