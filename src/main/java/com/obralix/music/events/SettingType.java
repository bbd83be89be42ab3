/*
 * Lists the kinds of settings change a SettingEvent can report.
 */
package com.obralix.music.events;

public enum SettingType {
    BACKGROUND_CHANGED
}
