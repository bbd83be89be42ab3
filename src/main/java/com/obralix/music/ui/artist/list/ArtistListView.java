/*
 * What an artist list view accepts: the adapter's item callbacks plus showing the artists.
 */
package com.obralix.music.ui.artist.list;

import com.obralix.music.data.models.Artist;
import com.obralix.music.ui.base.BaseView;

import java.util.List;

public interface ArtistListView extends BaseView, ArtistItemListener {
    void showArtists(List<Artist> artists);
}
