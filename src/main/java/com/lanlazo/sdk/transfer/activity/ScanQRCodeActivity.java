/*
 * Reuses the ZXing capture screen unchanged and adds a result-extra key built from the class.
 */
package com.lanlazo.sdk.transfer.activity;

import com.google.zxing.client.android.CaptureActivity;

public class ScanQRCodeActivity extends CaptureActivity {
    public static final String EXTRA_RESULT_TEXT = String.valueOf(ScanQRCodeActivity.class) + ".RESULT.TEXT";
}
