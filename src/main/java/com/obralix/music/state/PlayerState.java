package com.obralix.music.state;

/**
 * Lifecycle states of the media player.
 */

public enum PlayerState {
    /**
     * Order matters if anything compares ordinals; add new states without reordering existing
     * ones.
     */
    IDLE,
    RELEASE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED
}
