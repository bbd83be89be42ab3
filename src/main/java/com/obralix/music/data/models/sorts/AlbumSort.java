/*
 * Enum of album sort keys, each carrying a fixed string value returned by getValue.
 */
package com.obralix.music.data.models.sorts;

public enum  AlbumSort {
    NAME("Name"),
    NO_OF_TRACKS("No_of_tracks");

    protected String value;

    public String getValue() {
        return value;
    }

    AlbumSort(String value) {
        this.value = value;
    }
}
