/*
 * Pairs a SettingType with extra arguments; getArgs returns the very array stored by the varargs
 * constructor, not a copy.
 */
package com.obralix.music.events;

public class SettingEvent {

    private final SettingType type;

    private final Object[] args;

    public SettingType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }

    public SettingEvent(SettingType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
