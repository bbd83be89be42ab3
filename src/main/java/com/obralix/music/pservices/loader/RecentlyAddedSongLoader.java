package com.obralix.music.pservices.loader;

import android.content.Context;

import com.obralix.music.data.DatabaseManager;
import com.obralix.music.data.models.Song;
import com.obralix.music.data.models.sorts.SongSort;

import java.util.List;

/**
 * The songs of the library (those the song list shows) whose files changed last, newest first.
 */
public class RecentlyAddedSongLoader {
    private static final int MAX_SONGS = 50;

    public static List<Song> getSongs(Context context) {
        List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongList(SongSort.DATE_MODIFIED, false);
        return songs.size() > MAX_SONGS ? songs.subList(0, MAX_SONGS) : songs;
    }
}
