package com.lanlazo.net.task.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * File operations on Uris. "file" Uris are handled through java.io.File; for other Uris only
 * what the content resolver can tell (existence, length) is known.
 */
public final class FileUtils {
    private FileUtils() {
    }

    private static File toFile(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() != null ? new File(uri.getPath()) : null;
        }
        return null;
    }

    public static boolean exists(Context context, Uri uri) {
        File file = toFile(uri);
        if (file != null) return file.exists();
        if (uri == null) return false;
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return false;
            pfd.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Creates an empty file (and its missing parent directories); true when it exists after. */
    public static boolean createFile(Context context, Uri uri) throws IOException {
        File file = toFile(uri);
        if (file == null) return false;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        return file.createNewFile() || file.isFile();
    }

    public static boolean createDirectory(Context context, Uri uri) {
        File file = toFile(uri);
        return file != null && (file.mkdir() || file.isDirectory());
    }

    public static boolean makeDirectories(Context context, Uri uri) {
        File file = toFile(uri);
        return file != null && (file.mkdirs() || file.isDirectory());
    }

    public static boolean delete(Context context, Uri uri) {
        File file = toFile(uri);
        return file != null && file.delete();
    }

    /** Renames within the same directory; true on success. */
    public static boolean rename(Context context, Uri uri, String newName) {
        File file = toFile(uri);
        if (file == null || newName == null) return false;
        File target = new File(file.getParentFile(), newName);
        return file.renameTo(target);
    }

    /** The Uri of a file below a directory; the name may hold sub-directories ("a/b.mp3"). */
    public static Uri resolveChild(Context context, Uri directory, String name) {
        File dir = toFile(directory);
        if (dir == null) {
            return directory.buildUpon().appendEncodedPath(Uri.encode(name, "/")).build();
        }
        return Uri.fromFile(new File(dir, name));
    }

    public static Uri getParent(Context context, Uri uri) {
        File file = toFile(uri);
        if (file == null || file.getParentFile() == null) return null;
        return Uri.fromFile(file.getParentFile());
    }

    public static String getName(Context context, Uri uri) {
        File file = toFile(uri);
        return file != null ? file.getName() : uri.getLastPathSegment();
    }

    /** Length in bytes, or -1 when unknown. */
    public static long getLength(Context context, Uri uri) {
        File file = toFile(uri);
        if (file != null) return file.exists() ? file.length() : -1L;
        try {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) return -1L;
            long size = pfd.getStatSize();
            pfd.close();
            return size;
        } catch (Exception e) {
            return -1L;
        }
    }

    /** Modification time in milliseconds, 0 when unknown. */
    public static long getLastModified(Context context, Uri uri) {
        File file = toFile(uri);
        return file != null ? file.lastModified() : 0L;
    }

    public static boolean setLastModified(Context context, Uri uri, long timeMillis) {
        File file = toFile(uri);
        return file != null && file.setLastModified(timeMillis);
    }

    /** Free bytes on the volume holding the Uri (or its nearest existing parent); -1 if unknown. */
    public static long getFreeSpace(Context context, Uri uri) {
        File file = toFile(uri);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file != null ? file.getUsableSpace() : -1L;
    }
}
