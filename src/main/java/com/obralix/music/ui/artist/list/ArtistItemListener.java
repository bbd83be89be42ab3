/*
 * Callbacks that an artist list item raises when the item or its more button is tapped.
 */
package com.obralix.music.ui.artist.list;

import android.view.View;

import com.obralix.music.data.models.Artist;

public interface ArtistItemListener {
    void onArtistMoreClick(Artist artist);

    void onArtistItemClick(View transitionView, Artist artist, int position);
}
