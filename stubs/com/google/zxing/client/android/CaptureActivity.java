/*
 * Stand-in for ZXing's barcode capture screen (com.google.zxing:android), which no reachable
 * registry serves. It is a camera screen with no camera: it closes at once with RESULT_CANCELED,
 * as the real screen does when the user backs out without scanning.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
