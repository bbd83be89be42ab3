package com.obralix.music.utils;

import com.music.nicatsoftpro.R;

/**
 * The built-in backgrounds of the player screen. The two arrays are parallel: the name at an
 * index is the drawable name of the id at the same index, and the name is what AppPreferences
 * stores (default "bg5").
 */
public final class PlayerBackgrounds {

    public static final int[] backgroundIds = {
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4, R.drawable.bg5, R.drawable.bg6
    };

    public static final String[] backgroundNames = {
            "bg1", "bg2", "bg3", "bg4", "bg5", "bg6"
    };

    private PlayerBackgrounds() {
    }
}
