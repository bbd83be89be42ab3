/*
 * Activity lifecycle steps relayed by BaseActivity to its lifecycle listeners.
 */
package com.obralix.music.ui.base.lifecycle;

public enum LifecycleEvent {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
}
