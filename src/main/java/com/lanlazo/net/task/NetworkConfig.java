package com.lanlazo.net.task;

import android.content.Context;
import android.text.TextUtils;

import com.music.nicatsoftpro.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the transfer server's API and its push service live. Each address is a setting: the
 * system property "transfer.server.url" ("transfer.push.url") when set, else the string resource
 * transfer_server_url (push_server_url).
 */
public final class NetworkConfig {
    public static final String SERVER_URL_PROPERTY = "transfer.server.url";
    public static final String PUSH_URL_PROPERTY = "transfer.push.url";

    private NetworkConfig() {
    }

    /** The API base URL, always ending in "/" so endpoint paths resolve under it. */
    public static URL getApiUrl(Context context) throws MalformedURLException {
        return new URL(getSetting(context, SERVER_URL_PROPERTY, R.string.transfer_server_url));
    }

    /** The push service's base URL, ending in "/". */
    public static String getPushUrl(Context context) {
        return getSetting(context, PUSH_URL_PROPERTY, R.string.push_server_url);
    }

    private static String getSetting(Context context, String property, int resId) {
        String url = System.getProperty(property);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(resId);
        }
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url;
    }

    /** The host application's version, reported at device registration. */
    public static final class AppInfo {
        public static String version;

        private AppInfo() {
        }
    }
}
