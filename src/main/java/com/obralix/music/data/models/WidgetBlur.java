/*
 * Holds an id, an opacity and a round flag. Instances are equal and hash alike when their ids
 * match, whatever their other fields.
 */
package com.obralix.music.data.models;

public class WidgetBlur {
    public int id;
    public float opacity;
    public boolean isRound;

    public WidgetBlur(int id, float opacity, boolean isRound) {
        this.id = id;
        this.opacity = opacity;
        this.isRound = isRound;
    }

    @Override
    public boolean equals(Object obj) {
        return id == ((WidgetBlur) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
