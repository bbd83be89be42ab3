package com.obralix.music.ui.editor;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a time field in seconds between min and max. An edit is refused when the text it would
 * give is a number above max or below zero (or below min, when min is negative); a number between
 * zero and min, an empty field or a lone decimal point is let through so typing can go on. The
 * editor writes times rounded to hundredths, so max allows half a hundredth more.
 */
public class TimeRangeFilter implements InputFilter {

    private final double min;
    private final double max;

    public TimeRangeFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String text = result.trim();
        if (text.isEmpty() || text.equals(".")) {
            return null;
        }
        try {
            double value = Double.parseDouble(text);
            if (value >= Math.min(min, 0) && value <= max + 0.005) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a number: refused below
        }
        return dest.subSequence(dstart, dend);
    }
}
