package com.lanlazo.net.task.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** URL-safe Base64 of a string's UTF-8 bytes, on one line without padding. */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
