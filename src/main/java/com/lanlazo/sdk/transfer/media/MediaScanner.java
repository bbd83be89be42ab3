/*
 * Wraps MediaScannerConnection.scanFile so callers can have the platform media scanner index files
 * and get a callback per scanned path.
 */
package com.lanlazo.sdk.transfer.media;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
    private static MediaScanner instance;

    public static MediaScanner getInstance() {
        synchronized (MediaScanner.class) {
            instance = new MediaScanner();
            return instance;
        }
    }

    public synchronized void scanFiles(Context context, String[] files, MediaScannerConnection.OnScanCompletedListener callback) {
        // A null mimeTypes argument lets the scanner infer each type from the file extension.
        MediaScannerConnection.scanFile(context, files, null, callback);
    }
}
