/*
 * Draws a widget background (the themed gradient, its alpha and corners already set) into a
 * bitmap of the given size in dp, for an ImageView of a widget or its preview.
 */
package com.obralix.music.pservices.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.utility.UtilsLib;

public class BlurBitmapFactory {

    public static Bitmap createBlurredBitmap(Context context, int widthDp, int heightDp, Drawable drawable) {
        int width = Math.max(1, UtilsLib.convertDPtoPixel(context, widthDp));
        int height = Math.max(1, UtilsLib.convertDPtoPixel(context, heightDp));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
