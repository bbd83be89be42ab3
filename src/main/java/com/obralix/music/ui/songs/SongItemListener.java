/*
 * Callbacks for a tap on a song row and on its more button.
 */
package com.obralix.music.ui.songs;

import android.view.View;

import com.obralix.music.data.models.Song;

public interface SongItemListener {
    void onSongClick(Song song, int position);
    void onSongMoreClick(View view, Song song, int position);
}
