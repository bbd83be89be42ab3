/*
 * One gradient theme: the colour resources at the two ends of the gradient (screens, toolbars,
 * status bar, dialogs) and the drawable used behind popup-menu rows.
 */
package com.obralix.music.ui.theme;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class ThemeColors {

    @ColorRes
    public final int startColor;
    @ColorRes
    public final int endColor;
    @DrawableRes
    public final int background;

    public ThemeColors(@ColorRes int startColor, @ColorRes int endColor, @DrawableRes int background) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.background = background;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ThemeColors)) return false;
        ThemeColors other = (ThemeColors) o;
        return startColor == other.startColor && endColor == other.endColor
                && background == other.background;
    }

    @Override
    public int hashCode() {
        int result = startColor;
        result = 31 * result + endColor;
        result = 31 * result + background;
        return result;
    }
}
