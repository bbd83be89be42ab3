package com.lanlazo.sdk.transfer.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.lanlazo.sdk.transfer.media.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * File and Uri helpers of the transfer screens: sizes for display, extensions and MIME types,
 * local paths of file and content Uris, and a copy of a content Uri into a cache folder.
 */
public class UriFileUtils {

    /** "0 B", "1.5 KB", "12.0 MB" … (base 1024). */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /** The extension after the last dot of the name, lower case, or null when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The local file of a file: Uri, or null for any other Uri. */
    public static File getFile(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }

    /** The local path of a file: Uri, or the media store's path of a content: Uri. */
    public static String getFilePath(Context context, Uri uri) {
        File file = getFile(uri);
        if (file != null) {
            return file.getAbsolutePath();
        }
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return UriPathResolver.getFilePath(context, uri);
        }
        return null;
    }

    /**
     * Gives a file: Uri for the content of uri. A file: Uri, or a content: Uri whose media store
     * path is a readable file, is used where it is; any other content is copied into cacheDir under
     * its display name (or name, when given). The display name is appended to displayName. A set
     * cancelled flag stops the copy and gives null; so does any read or write failure.
     */
    public static Uri resolveOrCopy(Context context, Uri uri, File cacheDir, String name,
                                    StringBuilder displayName, AtomicBoolean cancelled) {
        if (uri == null) {
            return null;
        }
        String display = name != null ? name : queryDisplayName(context, uri);
        String path = getFilePath(context, uri);
        if (path != null && new File(path).canRead()) {
            if (displayName != null) {
                displayName.append(display != null ? display : new File(path).getName());
            }
            return Uri.fromFile(new File(path));
        }
        if (display == null) {
            display = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file";
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        String fileName = new File(display).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "file";
        }
        File target = new File(cacheDir, fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelled != null && cancelled.get()) {
                    out.close();
                    out = null;
                    target.delete();
                    return null;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (displayName != null) {
            displayName.append(display);
        }
        return Uri.fromFile(target);
    }

    private static String queryDisplayName(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File file = getFile(uri);
            return file != null ? file.getName() : null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
