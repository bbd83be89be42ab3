package com.obralix.music.utils.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.obralix.music.data.models.Song;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * File-level work behind song edits: deleting and renaming song files (through the SD-card
 * document tree when the plain file API is refused), writing a Song's edited fields into its
 * file tags, and keeping the media store in step through MediaScannerConnection.
 */
public class FileDeleteHelper {

    /**
     * Deletes a file, or a folder with all it holds, then refreshes the media store for every
     * removed path. A path that is already gone counts as deleted.
     */
    public static boolean deleteFile(Context context, String path) {
        if (path == null || path.isEmpty()) return false;
        File file = new File(path);
        List<String> paths = new ArrayList<>();
        collectFiles(file, paths);
        boolean deleted = !file.exists() || deleteTree(file);
        if (!deleted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && StorageUtils.isOnSdCard(context, path)) {
            try {
                Uri uri = MusicUtils.getSdCardUri(context, path);
                deleted = uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), uri);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        refreshMediaStore(context, paths.toArray(new String[0]));
        return deleted;
    }

    /**
     * Asks the media scanner to (re)read the paths: new or changed files are added or updated,
     * missing ones are removed from the media store.
     */
    public static void refreshMediaStore(Context context, String... paths) {
        if (context == null || paths == null || paths.length == 0) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MediaScannerConnection.scanFile(app, paths, null, null);
    }

    /**
     * Writes the song's album and artist into its file tags when they differ, then refreshes the
     * media store for its (possibly new) path. The caller saves the database row. False when the
     * file is missing or its tags could not be written.
     */
    public static boolean updateSong(Context context, Song song) {
        if (song == null || song.getData() == null || !new File(song.getData()).isFile()) return false;
        Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.ALBUM, song.getAlbumName());
        tags.put(FieldKey.ARTIST, song.getArtistName());
        boolean written = writeTags(context, song.getData(), tags);
        refreshMediaStore(context, song.getData());
        return written;
    }

    /**
     * Renames the song's file to newName + extension (extension keeps its dot, e.g. ".mp3") and
     * sets the song's data, nameFile and title, plus the title tag so a later scan keeps it. The
     * caller saves the database row.
     */
    public static boolean renameFile(Context context, Song song, String newName, String extension) {
        String oldPath = song.getData();
        String fileName = newName + extension;
        if (!StorageUtils.renameFile(context, fileName, oldPath).isSuccess()) return false;
        song.setData(new File(new File(oldPath).getParentFile(), fileName).getPath());
        song.setNameFile(fileName);
        song.setTitle(newName);
        writeTags(context, song.getData(), Collections.singletonMap(FieldKey.TITLE, newName));
        refreshMediaStore(context, song.getData());
        return true;
    }

    /**
     * Adds the path and, for a folder, every path below it.
     */
    static void collectFiles(File file, List<String> out) {
        out.add(file.getPath());
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) collectFiles(child, out);
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        return file.delete();
    }

    /**
     * Writes the values that are set and differ from the file's tags. A file the app may not
     * write directly (SD card) is edited on a cache copy that is written back through the
     * document tree. Files jaudiotagger cannot tag are left alone and count as done.
     */
    private static boolean writeTags(Context context, String path, Map<FieldKey, String> values) {
        File file = new File(path);
        File copy = null;
        try {
            AudioFile audio;
            try {
                audio = AudioFileIO.read(file);
            } catch (ReadOnlyFileException e) {
                audio = null;
            }
            if (audio != null && !applyTags(audio.getTagOrCreateAndSetDefault(), values)) return true;
            if (audio == null || !file.canWrite()) {
                if (!StorageUtils.hasSdCardAccess(context)) return false;
                copy = new File(context.getCacheDir(), file.getName());
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, new FileOutputStream(copy));
                }
                audio = AudioFileIO.read(copy);
                applyTags(audio.getTagOrCreateAndSetDefault(), values);
            }
            audio.commit();
            if (copy != null) {
                Uri uri = MusicUtils.getSdCardUri(context, path);
                if (uri == null) return false;
                try (InputStream in = new FileInputStream(copy)) {
                    copy(in, context.getContentResolver().openOutputStream(uri, "wt"));
                }
            }
            return true;
        } catch (CannotReadException | InvalidAudioFrameException | TagException e) {
            // Not a format or file jaudiotagger can tag: there is nothing to write.
            return true;
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        } finally {
            if (copy != null) copy.delete();
        }
    }

    private static boolean applyTags(Tag tag, Map<FieldKey, String> values) throws FieldDataInvalidException {
        boolean changed = false;
        for (Map.Entry<FieldKey, String> entry : values.entrySet()) {
            String value = entry.getValue();
            if (value != null && !value.trim().isEmpty() && !MediaStore.UNKNOWN_STRING.equals(value)
                    && !value.equals(tag.getFirst(entry.getKey()))) {
                tag.setField(entry.getKey(), value);
                changed = true;
            }
        }
        return changed;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            if (out == null) throw new IOException("No output stream");
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        } finally {
            in.close();
            if (out != null) out.close();
        }
    }
}
