/*
 * Names the actions a song's menu can offer, from play to smart share.
 */
package com.obralix.music.actions;

public enum SongMenuItem {
    PLAY,
    PLAY_NEXT,
    SHUFFLE_ALL,
    ADD_TO_QUEUE,
    ADD_TO_PLAY_LIST,
    ADD_TO_FAVORITES,
    RENAME,
    EXCLUDE,
    SHARE,
    DELETE,
    SMARTSHARE;
}
