/*
 * Glide model for the picture embedded in a song file; two models for the same path are equal, so
 * Glide can cache by path. SongImageLoader turns it into the picture's bytes.
 */
package com.obralix.music.ui.custom.glide.model;

public class SongImageModel {

    public final String path;

    public SongImageModel(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SongImageModel)) return false;
        SongImageModel other = (SongImageModel) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
