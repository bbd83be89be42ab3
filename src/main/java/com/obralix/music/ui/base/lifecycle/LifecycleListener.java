/*
 * Receives the lifecycle steps of a BaseActivity it was added to.
 */
package com.obralix.music.ui.base.lifecycle;

public interface LifecycleListener {
    void onLifecycleEvent(LifecycleEvent event);
}
