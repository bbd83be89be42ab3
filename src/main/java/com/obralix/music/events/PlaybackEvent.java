/*
 * Holds a PlayerState value that callers read through getEventType.
 */
package com.obralix.music.events;

import com.obralix.music.state.PlayerState;

public class PlaybackEvent {

    private PlayerState eventType;

    public PlayerState getEventType() {
        return eventType;
    }

}
