/*
 * Enumerates the kinds of notice a MusicEvent can carry: list changes, deletions, item changes,
 * sort and grid view changes, tab switches, permission requests and theme changes.
 */
package com.obralix.music.events;

public enum EventType {

    PLAYLIST_LIST_CHANGED,
    SONG_LIST_CHANGED,
    ALBUM_LIST_CHANGED,
    ARTIST_LIST_CHANGED,
    FOLDER_LIST_CHANGED,

    SONG_DELETED,
    ALBUM_DELETED,
    ARTIST_DELETED,
    FOLDER_DELETED,

    PLAYLIST_CHANGED,
    ARTIST_CHANGED,
    ALBUM_CHANGED,
    SONG_CHANGED,
    FOLDER_CHANGED,

    PLAYLIST_SORT,
    ARTIST_SORT,
    ALBUM_SORT,
    SONG_SORT,
    FOLDER_SORT,

    GRID_VIEWS,

    MAIN_TAB_CHANGE,
    REQUEST_PERMISSION,

    CHANGE_THEME
}
