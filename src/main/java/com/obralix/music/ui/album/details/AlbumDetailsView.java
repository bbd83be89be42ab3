package com.obralix.music.ui.album.details;

import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseView;
import com.obralix.music.ui.songs.SongItemListener;

import java.util.List;

/**
 * View contract for album details; song row callbacks come through SongItemListener.
 */
public interface AlbumDetailsView extends BaseView, SongItemListener {
    void showSongs(List<Song> songs);
}
