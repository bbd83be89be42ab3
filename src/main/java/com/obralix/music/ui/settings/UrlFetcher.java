package com.obralix.music.ui.settings;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.music.nicatsoftpro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Issues plain GET requests; the status of the most recent request is kept in responseCode.
 */
public class UrlFetcher {
    private int responseCode;

    /**
     * Address of the country lookup used by the language dialog: the string resource
     * country_lookup_url, unless the system property of the same name gives another one.
     */
    static String getCountryLookupUrl(Context context) {
        return System.getProperty("country_lookup_url", context.getString(R.string.country_lookup_url));
    }

    /**
     * Sends a GET request to the given URL and returns the response body, or null on failure.
     */
    String fetchResponse(String Url) {
        URL url;
        HttpURLConnection urlConnection = null;
        String getResponse = null;
        InputStream inputStream = null;
        try {
            // create the new connection
            url = new URL(Url);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            // and connect!
            urlConnection.connect();

            // getInputStream throws for error statuses, so error responses come back as null, with
            // responseCode already set.
            responseCode = urlConnection.getResponseCode();
            inputStream = urlConnection.getInputStream();
            // Lines are joined without separators, so a multi-line body loses its line breaks.
            getResponse = readStream(inputStream);
            Log.d("response", getResponse);


        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The stream is closed if one was opened, and the connection is always disconnected.
            if (urlConnection != null) {

                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                urlConnection.disconnect();
            }
        }
        return getResponse;
    }

    /**
     * Reads an InputStream and converts it to a String.
     */
    private String readStream(InputStream stream) throws IOException {
        // available() is only a sizing hint for the buffer, not the body length.
        StringBuilder sb = new StringBuilder(stream.available());
        BufferedReader reader = null;

        try {
            // read the string out from the stream
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            throw new IOException(e);
        } finally {
            // always close the reader
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
        }
        return sb.toString();
    }
}
