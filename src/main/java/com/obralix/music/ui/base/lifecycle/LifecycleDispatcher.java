/*
 * Keeps the lifecycle listeners of one activity and hands each lifecycle step to all of them, in
 * the order they were added.
 */
package com.obralix.music.ui.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {

    private final List<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void dispatch(LifecycleEvent event) {
        // A copy, so a listener may add another while the step is being handed out.
        for (LifecycleListener listener : new ArrayList<>(listeners)) {
            listener.onLifecycleEvent(event);
        }
    }
}
