/*
 * Stand-in for app-theme-helper (not served by any reachable registry): the Material secondary
 * text colour for a light or dark background, which the app uses to tint widget icons.
 */
package com.kabouzeid.appthemehelper.util;

import android.content.Context;
import android.support.annotation.ColorInt;

public final class MaterialValueHelper {

    /** Material secondary text on a light background: 54 % black. */
    private static final int SECONDARY_TEXT_ON_LIGHT = 0x8A000000;
    /** Material secondary text on a dark background: 70 % white. */
    private static final int SECONDARY_TEXT_ON_DARK = 0xB3FFFFFF;

    private MaterialValueHelper() {
    }

    /** dark: the text is to be dark, that is, it sits on a light background. */
    @ColorInt
    public static int getSecondaryTextColor(Context context, boolean dark) {
        return dark ? SECONDARY_TEXT_ON_LIGHT : SECONDARY_TEXT_ON_DARK;
    }
}
