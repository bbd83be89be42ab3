/*
 * Callbacks for views that follow the music service: the connection, and one callback for each
 * broadcast the service sends (meta, play state, queue, repeat mode, shuffle mode, media store).
 * Every method does nothing by default, so a listener overrides only what it shows.
 */
package com.obralix.music.pservices.listener;

public interface PlayerListener {

    default void onServiceConnected() {
    }

    default void onServiceDisconnected() {
    }

    /** The queue was replaced or edited (queuechanged). */
    default void onQueueChanged() {
    }

    /** Another song became the current one (metachanged). */
    default void onPlayingMetaChanged() {
    }

    /** Playback started, paused or stopped (playstatechanged). */
    default void onPlayStateChanged() {
    }

    /** repeatmodechanged */
    default void onRepeatModeChanged() {
    }

    /** shufflemodechanged */
    default void onShuffleModeChanged() {
    }

    /** The device's media library changed (mediastorechanged). */
    default void onMediaStoreChanged() {
    }
}
