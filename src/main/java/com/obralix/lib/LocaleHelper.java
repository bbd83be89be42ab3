/*
 * Applies the language saved in Settings to a context; the same work as
 * LocaleContextWrapper.wrapSavedLocale, to which it hands over.
 */
package com.obralix.lib;

import android.content.Context;

import com.obralix.music.ui.settings.LocaleContextWrapper;

public class LocaleHelper {

    public static Context setLocale(Context context) {
        return LocaleContextWrapper.wrapSavedLocale(context);
    }
}
