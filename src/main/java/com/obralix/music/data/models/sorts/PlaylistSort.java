/*
 * Enum of playlist sort keys by name, added date or modified date, each with a string from
 * getValue.
 */
package com.obralix.music.data.models.sorts;

public enum PlaylistSort {
    NAME("Name"),
    DATE_ADDED("DateAdded"),
    DATE_MODIFIED("DateModified");

    protected String value;

    public String getValue() {
        return value;
    }

    PlaylistSort(String value) {
        this.value = value;
    }
}
