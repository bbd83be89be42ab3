package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * Wraps a context whose configuration carries the app's chosen locale instead of the system one.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrapSavedLocale(Context context) {
        // lang saved in prefs by previous call to wrapLocale, if any
        String savedLang = getSavedLanguage(context);
        // change locale settings in the app.
        return updateLocale(context, savedLang);
    }

    public static Context wrapLocale(Context context, String lang) {
        // save lang in prefs for next time use
        saveLanguage(context, lang);
        // change locale settings in the app.
        return updateLocale(context, lang);
    }

    /**
     * With nothing saved, falls back to the current default locale's language, e.g. "en", so it
     * matches the codes in key_language_support and updateLocale can parse it back.
     */
    public static String getSavedLanguage(Context context) {
        StringBuilder languageBuilder = new StringBuilder();
        languageBuilder.append(Locale.getDefault().getLanguage());
        return SharedPreference.getString(context, "com.obralix.music.mp3.mp3playerproLANGUAGE_SELECTED", languageBuilder.toString());
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String lang) {
        SharedPreference.setString(context, "com.obralix.music.mp3.mp3playerproLANGUAGE_SELECTED", lang);
    }

    /**
     * lang must not be null. "auto" means the system locale; Chinese codes map to fixed locales;
     * anything else is split on "-" into language and country.
     */
    private static ContextWrapper updateLocale(Context context, String lang) {
        Locale sysLocale;

        if (lang.equals("auto")) {
            sysLocale = Resources.getSystem().getConfiguration().locale;
        } else if (lang.equals("zh-rCN") || lang.equals("zh")) {
            sysLocale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh-rTW")) {
            sysLocale = Locale.TRADITIONAL_CHINESE;
        } else {
            // Only the first two parts are used, so "en-US-x" becomes language en and country US.
            String[] countrytempArr = lang.split("-");
            if (countrytempArr.length > 1) {
                sysLocale = new Locale(countrytempArr[0], countrytempArr[1]); // language and country, e.g. en-US
            } else {
                sysLocale = new Locale(countrytempArr[0]); // language only, e.g. en
            }
        }

        // Also changes the JVM-wide default locale, which affects formatting everywhere in the
        // process, not only this context.
        Locale.setDefault(sysLocale);
        Configuration config = context.getResources().getConfiguration();
        // setLocale exists only on API 24 and up; older versions assign the field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(sysLocale);
        } else {
            config.locale = sysLocale;
        }
        // From API 17 a new context is created with the config; before that the shared Resources
        // are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources()
                    .updateConfiguration(config,
                            context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
