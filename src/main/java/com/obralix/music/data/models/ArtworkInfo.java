package com.obralix.music.data.models;

import android.graphics.Bitmap;

/**
 * The cover to write into an album's files; a null artwork means the cover is removed.
 */
public class ArtworkInfo {

    private final int albumId;
    private final Bitmap artwork;

    public ArtworkInfo(int albumId, Bitmap artwork) {
        this.albumId = albumId;
        this.artwork = artwork;
    }

    public int getAlbumId() {
        return albumId;
    }

    public Bitmap getArtwork() {
        return artwork;
    }
}
