/*
 * Shrinks a source bitmap by a sampling factor, blurs the smaller copy and returns it as the
 * transform result. A Builder holds context, radius and sampling, and readBuilder copies them into
 * either constructor. The superclass constructor is chosen by whether a pool was set. The
 * transform draws the source into a reduced bitmap, then blurs it with the RenderScript blur
 * intrinsic on API 17 and above. It falls back to BlurUtil.blur on older devices or when
 * RenderScript throws.
 */
package com.obralix.music.pservices.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obralix.music.pservices.blur.BlurUtil;
import com.obralix.music.pservices.util.ImageUtil;

public class BlurTransformation extends BitmapTransformation {
    /**
     * Used only to reach the application context for RenderScript.create.
     */
    private Context context;

    private float radius;
    /**
     * Zero means the factor is worked out from the source size on each call.
     */
    private int sampling;

    private void readBuilder(Builder builder) {
        this.context = builder.context;
        this.radius = builder.radius;
        this.sampling = builder.sampling;
    }

    private BlurTransformation(Builder builder) {
        super(builder.context);
        readBuilder(builder);
    }

    private BlurTransformation(Builder builder, BitmapPool pool) {
        super(pool);
        readBuilder(builder);
    }

    @Override
    protected Bitmap transform(BitmapPool pool,
                       Bitmap bitmapSrc,
                       int outWidth,
                       int outHeight) {
        int tempSampling;
        // With sampling 0, ImageUtil.calculateSampling picks the factor from the source width,
        // height and 100.
        if (sampling == 0) {
            tempSampling = ImageUtil.calculateSampling(bitmapSrc.getWidth(), bitmapSrc.getHeight(), 100);
        } else {
            tempSampling = sampling;
        }
        int width = bitmapSrc.getWidth();
        int height = bitmapSrc.getHeight();

        // Integer division truncates, so an 801x600 source at factor 4 gives a 200x150 target.
        int scaledWidth = width / tempSampling;
        int scaledHeight = height / tempSampling;

        Bitmap outputBitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        // A fresh ARGB_8888 bitmap is made only when pool.get returns null.
        if (outputBitmap == null) {
            outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outputBitmap);
        float scaleVal = 1f / tempSampling;
        // Scaling the canvas by 1/factor (0.25 for factor 4) lets a full-size draw at 0,0 exactly
        // fill the reduced bitmap, and the filter flag smooths the downscale.
        canvas.scale(scaleVal, scaleVal);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmapSrc, 0, 0, paint);

        Bitmap bitmapOut = null;
        if (Build.VERSION.SDK_INT >= 17) {
            RenderScript rs = null;
            try {
                //RenderScript
                rs = RenderScript.create(context.getApplicationContext());
                Allocation in = Allocation.createFromBitmap(rs, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                Allocation out = Allocation.createTyped(rs, in.getType());
                //Intrinsic Gausian blur filter
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                theIntrinsic.setRadius(radius);
                theIntrinsic.setInput(in);
                theIntrinsic.forEach(out);
                // The blurred pixels are copied back into outputBitmap, so the bitmap drawn above
                // is also the one returned.
                out.copyTo(outputBitmap);
                bitmapOut = outputBitmap;
            } catch (RSRuntimeException ex) {
                bitmapOut = BlurUtil.blur(outputBitmap, radius);
            } finally {
                if (rs != null) {
                    rs.destroy();
                }
            }
        } else {
            bitmapOut = BlurUtil.blur(outputBitmap, radius);
        }

        return bitmapOut;
    }

    @Override
    public String getId() {
        // Radius and sampling are part of the string, so instances with equal settings give equal
        // strings.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    public static class Builder {

        private Context context;
        private float radius = 5;
        private int sampling;
        private BitmapPool bitmapPool;

        public Builder(Context context) {
            this.context = context;
        }

        public BlurTransformation build() {
            return bitmapPool != null
                    ? new BlurTransformation(this, bitmapPool)
                    : new BlurTransformation(this);
        }
    }
}
