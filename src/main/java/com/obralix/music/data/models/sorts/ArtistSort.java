/*
 * Enum of artist sort keys by name, album count or track count, each exposing a string value.
 */
package com.obralix.music.data.models.sorts;

public enum ArtistSort {
    NAME("Name"),
    NO_OF_ALBUMS("No_of_albums"),
    NO_OF_TRACKS("No_of_tracks");

    protected String value;

    public String getValue() {
        return value;
    }

    ArtistSort(String value) {
        this.value = value;
    }
}
