/*
 * Enum of song sort keys, each paired with a string value; HIDE_DURATION's value differs from its
 * constant name.
 */
package com.obralix.music.data.models.sorts;

public enum SongSort {
    NAME("Name"),
    ALBUM("Album"),
    ARTIST("Artist"),
    DURATION("Duration"),
    DATE_MODIFIED("DateModified"),
    HIDE_DURATION("HideByDuration");

    protected String value;

    public String getValue() {
        return value;
    }

    SongSort(String value) {
        this.value = value;
    }
}
