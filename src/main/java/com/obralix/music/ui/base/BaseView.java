/*
 * Marker for a screen contract: every *View interface a presenter talks to extends it, and the
 * base activity and fragment implement it.
 */
package com.obralix.music.ui.base;

public interface BaseView {
}
