/*
 * Resolves a content Uri to a file-system path by reading the MediaStore DATA column from the
 * first row of a content resolver query. It returns null when the query gives no cursor or no
 * rows, or when the column is missing.
 */
package com.lanlazo.sdk.transfer.media;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.MediaStore;

public class UriPathResolver {
    public static String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;

        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Only the DATA column is projected, and selection and sort order are null, so the
            // provider returns whatever rows the Uri addresses.
            cursor =
                    context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex;
                if (cursor != null) {
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                } else {
                    columnIndex = -1;
                }
                // getColumnIndexOrThrow throws IllegalArgumentException rather than returning -1
                // when the column is absent, and that exception is caught below.
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally {
            // The cursor is closed on every path, including the early return of the path string
            // and the caught exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
