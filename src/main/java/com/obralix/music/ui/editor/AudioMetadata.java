package com.obralix.music.ui.editor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Title and artist of an audio file, looked up in MediaStore by its path. Without a row (or with
 * an empty title) the title is the file name without its extension; an unknown artist is empty.
 */
public class AudioMetadata {

    public String title;
    public String artist;

    public AudioMetadata(Context context, String path) {
        title = null;
        artist = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                    MediaStore.Audio.Media.DATA + "=?",
                    new String[]{path},
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
                artist = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            // no readable row: the fallbacks below apply
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (title == null || title.trim().isEmpty()) {
            title = fileTitle(path);
        }
        if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = "";
        }
    }

    private static String fileTitle(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
