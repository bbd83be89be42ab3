/*
 * Callbacks that report a tap on an album item and a tap on its menu.
 */
package com.obralix.music.ui.album.list;

import android.view.View;

import com.obralix.music.data.models.Album;

public interface AlbumItemListener {
    void onAlbumClick(View v, Album album, int selectedPosition);

    void onAlbumMenuClick(Album album);
}
