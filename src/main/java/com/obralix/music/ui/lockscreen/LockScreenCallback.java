/*
 * Declares a single no-argument notification that the lock screen changed.
 */
package com.obralix.music.ui.lockscreen;

public interface LockScreenCallback {
    void onLockScreenChanged();
}
