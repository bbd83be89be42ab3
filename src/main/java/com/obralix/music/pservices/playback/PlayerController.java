/*
 * What MusicService needs from a player: load the current and the following track, start, pause,
 * seek, read the position and the duration, set the volume, fade out, and report the end of a
 * track through PlayerCallback. AudioPlayer is the MediaPlayer implementation.
 */
package com.obralix.music.pservices.playback;

public interface PlayerController {

    /**
     * Prepares the track at the path (or content:// uri) as the current one; false if it cannot
     * be played.
     */
    boolean setDataSource(String path);

    /**
     * Preloads the track that follows the current one; null clears it.
     */
    void setNextDataSource(String path);

    void setCallback(PlayerCallback callback);

    boolean isPrepared();

    boolean start();

    void release();

    boolean pause();

    boolean isPlaying();

    /**
     * In milliseconds, or -1 while nothing is prepared.
     */
    int getDuration();

    /**
     * In milliseconds, or -1 while nothing is prepared.
     */
    int getPosition();

    int seekTo(int whereto);

    boolean setVolume(float vol);

    int getAudioSessionId();

    /**
     * Lowers the volume to silence over a few seconds when the fade setting is on.
     */
    void fadeOut();

    interface PlayerCallback {
        /**
         * The preloaded next track took over from the current one.
         */
        void onTrackChanged();

        /**
         * The current track ended and nothing followed it.
         */
        void onTrackCompleted();
    }
}
