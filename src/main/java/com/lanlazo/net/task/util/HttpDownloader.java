/*
 * Moves JPEG thumbnails as whole in-memory byte arrays. loadThumbnail shrinks an image read
 * through a content Uri into JPEG bytes, upload sends such bytes with an HTTP PUT, and download
 * reads a GET body into memory. The methods share no state, and each network call opens its own
 * connection with 10-second connect and read timeouts.
 */
package com.lanlazo.net.task.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small whole-body HTTP helpers for thumbnails: make one from an image, PUT it, GET one.
 */
public final class HttpDownloader {
    private static final int THUMBNAIL_SIZE = 256;

    private HttpDownloader() {
    }

    /** A JPEG of at most 256 px a side made from the image at the Uri; null without an image. */
    public static byte[] loadThumbnail(Context context, Uri uri) {
        if (uri == null) return null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This first pass decodes only the dimensions into outWidth and outHeight, without
            // allocating pixels. That stream is then spent, so the second pass opens the Uri
            // again.
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // Doubles the sample until the rounded-up scaled size fits on both sides. For a 1000 x
            // 600 image, 1 gives 1000, 2 gives 500, and 4 gives 250 by 150, so sample ends at 4.
            while ((bounds.outWidth + sample - 1) / sample > THUMBNAIL_SIZE || (bounds.outHeight + sample - 1) / sample > THUMBNAIL_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // decodeStream gives null when the data is not a decodable image, and any exception
            // above also ends in null.
            if (bitmap == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Uploads the bytes to the URL with PUT. */
    public static void upload(URL url, byte[] data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            // Declares the body length up front so the connection streams the bytes instead of
            // buffering them, and the bytes written must match it.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            // Reading the status completes the request, and any status of 400 or above becomes an
            // IOException.
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("response code: " + code);
        } finally {
            connection.disconnect();
        }
    }

    /** The whole body of a GET. */
    public static byte[] download(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // For error statuses HttpURLConnection throws here instead of returning a stream, so
            // an error body is never returned.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
