package com.lanlazo.net.task;

import android.content.Context;
import android.text.TextUtils;

import com.music.nicatsoftpro.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the transfer server's API lives. The address is a setting: the system property
 * "transfer.server.url" when set, else the string resource transfer_server_url.
 */
public final class NetworkConfig {
    public static final String SERVER_URL_PROPERTY = "transfer.server.url";

    private NetworkConfig() {
    }

    /** The API base URL, always ending in "/" so endpoint paths resolve under it. */
    public static URL getApiUrl(Context context) throws MalformedURLException {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.transfer_server_url);
        }
        if (!url.endsWith("/")) {
            url += "/";
        }
        return new URL(url);
    }

    /** The host application's version, reported at device registration. */
    public static final class AppInfo {
        public static String version;

        private AppInfo() {
        }
    }
}
