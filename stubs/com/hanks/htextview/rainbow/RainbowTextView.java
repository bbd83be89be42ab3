/*
 * Stand-in for HTextView's RainbowTextView (com.hanks.htextview.rainbow). A TextView whose text is
 * painted with a gradient of the given colours that keeps sliding along the text.
 */
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {
    private int[] colors;
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    private float translate;

    public RainbowTextView(Context context) {
        super(context);
    }

    /**
     * Custom layout attributes are not read here; the library's view takes its gradient spacing
     * and scroll speed from the colorSpace and colorSpeed attributes.
     */
    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        gradient = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (colors != null && colors.length > 1 && width > 0) {
            if (gradient == null) {
                gradient = new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.MIRROR);
            }
            translate = (translate + width / 60f) % (2f * width);
            matrix.setTranslate(translate, 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
            postInvalidateOnAnimation();
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
