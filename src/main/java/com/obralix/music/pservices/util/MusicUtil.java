/*
 * Song-level lookups for the art loader: the MediaStore album-art Uri of an album.
 */
package com.obralix.music.pservices.util;

import android.content.ContentUris;
import android.net.Uri;

public class MusicUtil {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /** content://media/external/audio/albumart/&lt;albumId&gt;, the art MediaStore keeps for it. */
    public static Uri getAlbumArt(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }
}
