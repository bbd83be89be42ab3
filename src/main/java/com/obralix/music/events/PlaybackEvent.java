/*
 * Holds a PlayerState value that callers read through getState (or getEventType); MusicService
 * posts one on EventBus at each change of the player state.
 */
package com.obralix.music.events;

import com.obralix.music.state.PlayerState;

public class PlaybackEvent {

    private PlayerState eventType;

    public PlaybackEvent(PlayerState state) {
        this.eventType = state;
    }

    public PlayerState getEventType() {
        return eventType;
    }

    public PlayerState getState() {
        return eventType;
    }

}
