/*
 * Turns a decoded sound file into cached per-pixel line heights and draws them with a time grid,
 * selection borders and a playback marker. setSoundFile must come first: it scales the frame gains
 * once, builds the zoom table and sets initialized, and until then every conversion and
 * getMaxPosition returns 0 and onDraw only reports onWaveformIdle. Positions and the selection are
 * kept in pixels of the current zoom level, so setZoomLevel rescales them, and each zoom level's
 * heights are built lazily by heightsFor. Touches go to the listener, which writes the selection
 * and offset back through setParameters, and each finished draw calls onWaveformLaidOut.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.music.nicatsoftpro.R;

import java.util.Arrays;

/**
 * Draws the gain of a SoundFile as a waveform, one vertical line per pixel, with the selection
 * highlighted, a second grid with time labels and the playback position. Positions are pixels at
 * the current zoom; the zoom levels show 2, 1, 1/2, 1/4 … pixels per frame. Touches and flings are
 * reported to the listener, which moves the selection and the offset and calls setParameters.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformScroll(float x);

        /**
         * The finger left the waveform.
         */
        void initProgressDialog();

        void onWaveformFling(float velocityX);

        /**
         * Called at the end of every draw; the listener drives its scroll animation from here.
         */
        void onWaveformLaidOut();

        /**
         * Called when the view is drawn with no sound file to show.
         */
        void onWaveformIdle();
    }

    private final Paint gridPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint unselectedBackgroundPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint timecodePaint = new Paint();

    /**
     * Sees the touch stream before the plain down, move and up handling in onTouchEvent, so a
     * fling is reported separately.
     */
    private final GestureDetector gestureDetector;
    private WaveformListener listener;

    private SoundFile soundFile;
    private int sampleRate;
    private int samplesPerFrame;
    /**
     * Pixels per frame of each zoom level, most zoomed in first.
     */
    private double[] zoomFactors;
    /**
     * Line heights (0..1) of each zoom level, computed on first use.
     */
    private double[][] levelHeights;
    /**
     * Gain of each frame scaled to 0..1.
     */
    private double[] frameHeights;
    /**
     * Index into zoomFactors and levelHeights; 0 is the closest zoom.
     */
    private int zoomLevel;
    /**
     * Set only when the sample rate and samples per frame are both positive, which keeps the
     * divisions in pixelsPerSecond and secondsToFrames away from zero.
     */
    private boolean initialized;

    /**
     * Pixel of the waveform shown at the view's left edge; onDraw subtracts it from every position
     * it draws.
     */
    private int offset;
    private int selectionStart;
    private int selectionEnd;
    /**
     * A negative value hides the playback marker and is not rescaled by setZoomLevel.
     */
    private int playbackPos = -1;
    private float density = 1f;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);

        gridPaint.setAntiAlias(false);
        gridPaint.setColor(ContextCompat.getColor(context, R.color.waveform_grid_line));
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_selected));
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected));
        unselectedBackgroundPaint.setAntiAlias(false);
        unselectedBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.waveform_unselected_background));
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(1.5f);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.waveform_selection_border));
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(ContextCompat.getColor(context, R.color.waveform_playback_indicator));
        timecodePaint.setAntiAlias(true);
        timecodePaint.setTextSize(12);
        timecodePaint.setColor(ContextCompat.getColor(context, R.color.waveform_timecode));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (listener != null) {
                    listener.onWaveformFling(velocityX);
                }
                // Returning true makes the detector report the ACTION_UP that ends a fling as
                // handled, so onTouchEvent sends onWaveformFling and skips initProgressDialog for
                // that gesture.
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event is checked by the gesture detector before the down, move and up callbacks
        // below.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Events are consumed even with no listener, so the view keeps receiving the rest of the
        // gesture.
        if (listener == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformScroll(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.initProgressDialog();
                break;
        }
        return true;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Takes a decoded file: scales its frame gains to line heights, builds the zoom levels and
     * starts at the most zoomed-out level that still fills the view's width.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        sampleRate = soundFile.getSampleRate();
        samplesPerFrame = soundFile.getSamplesPerFrame();
        int numFrames = soundFile.getNumFrames();
        frameHeights = scaleGains(soundFile.getFrameGains(), numFrames);

        // Before the first layout the measured width is 0, so the screen width is used to pick the
        // starting zoom.
        int width = getMeasuredWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Halves pixels per frame from 2 until the whole sound fits the width, with at most 32
        // levels. For 1000 frames and a width of 300: 2000, 1000 and 500 pixels are too wide and
        // 250 fits, giving the factors 2, 1, 0.5 and 0.25.
        double[] factors = new double[32];
        int count = 0;
        double factor = 2.0;
        while (count < factors.length) {
            factors[count++] = factor;
            long length = (long) (numFrames * factor);
            // The length ≤ 1 test stops the halving for an empty or one-frame file even when the
            // width is not positive.
            if (length <= width || length <= 1) {
                break;
            }
            factor /= 2.0;
        }
        zoomFactors = Arrays.copyOf(factors, count);
        levelHeights = new double[count][];
        zoomLevel = 0;
        // Keeps the last level whose length still reaches the width. In the example above that is
        // level 2 (500 pixels); a sound shorter than the width even at 2 pixels per frame stays at
        // level 0.
        for (int i = 0; i < count; i++) {
            if ((long) (numFrames * zoomFactors[i]) >= width) {
                zoomLevel = i;
            }
        }

        offset = 0;
        selectionStart = 0;
        selectionEnd = 0;
        playbackPos = -1;
        initialized = sampleRate > 0 && samplesPerFrame > 0;
        invalidate();
    }

    /**
     * Smooths the gains over three frames and maps them onto 0..1 between the 5th and 99th
     * percentile, so a few loud peaks or a quiet floor do not flatten the picture.
     */
    private static double[] scaleGains(int[] gains, int numFrames) {
        // Each frame is averaged with its neighbours, so the first and last frames average only
        // two values.
        double[] smoothed = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            double sum = gains[i];
            int n = 1;
            if (i > 0) {
                sum += gains[i - 1];
                n++;
            }
            if (i < numFrames - 1) {
                sum += gains[i + 1];
                n++;
            }
            smoothed[i] = sum / n;
        }
        double[] heights = new double[numFrames];
        if (numFrames == 0) {
            return heights;
        }
        double[] sorted = smoothed.clone();
        Arrays.sort(sorted);
        // With 200 frames, low is sorted[10] and high is sorted[198]; values below low clamp to 0
        // and values above high clamp to 1.
        double low = sorted[numFrames * 5 / 100];
        double high = sorted[Math.min(numFrames - 1, numFrames * 99 / 100)];
        // A flat distribution falls back to the maximum; if that still equals low, every frame
        // gets height 1, or 0 when all gains are zero.
        if (high <= low) {
            high = sorted[numFrames - 1];
        }
        for (int i = 0; i < numFrames; i++) {
            double value;
            if (high <= low) {
                value = high > 0 ? 1.0 : 0.0;
            } else {
                value = (smoothed[i] - low) / (high - low);
            }
            heights[i] = Math.max(0.0, Math.min(1.0, value));
        }
        return heights;
    }

    /**
     * Line heights for one zoom level: frames are interpolated when a frame spans two pixels and
     * averaged when a pixel spans several frames.
     */
    private double[] heightsFor(int level) {
        if (levelHeights[level] != null) {
            return levelHeights[level];
        }
        int numFrames = frameHeights.length;
        double factor = zoomFactors[level];
        // Uses the same truncation as the zoom table and getMaxPosition, so the array length
        // matches the drawable width.
        int length = (int) (numFrames * factor);
        double[] heights = new double[length];
        // At 2 pixels per frame, even pixels take a frame's height and odd pixels average it with
        // the next frame, except after the last frame.
        if (factor >= 2.0) {
            for (int p = 0; p < length; p++) {
                int i = p / 2;
                heights[p] = (p % 2 == 0 || i + 1 >= numFrames)
                        ? frameHeights[i] : (frameHeights[i] + frameHeights[i + 1]) / 2.0;
            }
        } else if (factor >= 1.0) {
            System.arraycopy(frameHeights, 0, heights, 0, length);
        } else {
            // At 0.25 pixels per frame the span is 4, so pixel p averages frames 4p through 4p+3;
            // the last pixel may average fewer.
            int span = (int) Math.round(1.0 / factor);
            for (int p = 0; p < length; p++) {
                double sum = 0;
                int n = 0;
                for (int i = p * span; i < (p + 1) * span && i < numFrames; i++) {
                    sum += frameHeights[i];
                    n++;
                }
                heights[p] = n > 0 ? sum / n : 0;
            }
        }
        levelHeights[level] = heights;
        return heights;
    }

    /**
     * Scales text and lines for the screen density.
     */
    public void applyDensity(float density) {
        this.density = density;
        timecodePaint.setTextSize((int) (12 * density));
        borderPaint.setStrokeWidth(1.5f * density);
        invalidate();
    }

    /**
     * Length of the waveform in pixels at the current zoom.
     */
    public int getMaxPosition() {
        if (!initialized) {
            return 0;
        }
        return (int) (frameHeights.length * zoomFactors[zoomLevel]);
    }

    public boolean canZoomIn() {
        return initialized && zoomLevel > 0;
    }

    public boolean canZoomOut() {
        return initialized && zoomLevel < zoomFactors.length - 1;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    /**
     * Changes the zoom and rescales the stored selection, playback position and offset so the
     * same audio stays at the centre of the view.
     */
    private void setZoomLevel(int level) {
        // From a factor of 0.5 to 1, the scale is 2. With offset 100 and a 400-pixel view, the
        // centre pixel 300 becomes 600, so the offset becomes 600 − 200 = 400.
        double scale = zoomFactors[level] / zoomFactors[zoomLevel];
        zoomLevel = level;
        selectionStart = (int) (selectionStart * scale);
        selectionEnd = (int) (selectionEnd * scale);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * scale);
        }
        int half = getMeasuredWidth() / 2;
        offset = (int) ((offset + half) * scale) - half;
        // Only the lower bound is enforced here; the listener handles an offset beyond the end.
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Values are stored without checks or a redraw; the caller invalidates when it is done.
     */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /**
     * Playback position in pixels, or -1 for none.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    private double pixelsPerSecond() {
        // At 44100 Hz, 1024 samples per frame and a factor of 1, this gives about 43.07 pixels per
        // second.
        return sampleRate * zoomFactors[zoomLevel] / samplesPerFrame;
    }

    public double pixelsToSeconds(int pixels) {
        if (!initialized) {
            return 0;
        }
        return pixels / pixelsPerSecond();
    }

    public int secondsToPixels(double seconds) {
        if (!initialized) {
            return 0;
        }
        // Adding 0.5 before the cast rounds non-negative results to the nearest pixel.
        return (int) (seconds * pixelsPerSecond() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        if (!initialized) {
            return 0;
        }
        return (int) (pixels * 1000.0 / pixelsPerSecond() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        if (!initialized) {
            return 0;
        }
        return (int) (msecs * pixelsPerSecond() / 1000.0 + 0.5);
    }

    public int secondsToFrames(double seconds) {
        if (!initialized) {
            return 0;
        }
        // Does not depend on the zoom: at 44100 Hz and 1024 samples per frame, 1 second gives 43
        // frames.
        return (int) (seconds * sampleRate / samplesPerFrame + 0.5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            if (listener != null) {
                listener.onWaveformIdle();
            }
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        double[] heights = heightsFor(zoomLevel);
        int start = offset;

        // Grid line at every time step, chosen so labels stay apart.
        double pps = pixelsPerSecond();
        // Takes the first step at least 50 density-scaled pixels wide. At 43.07 pixels per second,
        // 1 s gives 43 pixels and 5 s gives 215, so labels are 5 s apart. If no step is wide
        // enough, the last one, 600 s, is kept.
        double step = 1.0;
        double[] steps = {1, 5, 10, 15, 30, 60, 120, 300, 600};
        for (double s : steps) {
            step = s;
            if (s * pps >= 50 * density) {
                break;
            }
        }
        // Rounds up so the first tick falls at or to the right of the left edge.
        int firstTick = (int) Math.ceil(start / pps / step);
        for (int tick = firstTick; ; tick++) {
            int x = (int) (tick * step * pps + 0.5) - start;
            if (x >= width) {
                break;
            }
            canvas.drawLine(x, 0, x, height, gridPaint);
            int secs = (int) (tick * step);
            // Formats minutes and zero-padded seconds, so 75 s becomes "1:15" and 65 s becomes
            // "1:05".
            String label = (secs / 60) + ":" + (secs % 60 < 10 ? "0" : "") + (secs % 60);
            float half = timecodePaint.measureText(label) / 2;
            canvas.drawText(label, x - half, timecodePaint.getTextSize(), timecodePaint);
        }

        // Leaves a margin of 4 density-scaled pixels above and below, but never less than a
        // one-pixel half height.
        int halfHeight = Math.max(1, center - (int) (4 * density));
        for (int x = 0; x < width; x++) {
            int i = start + x;
            // Pixels before the start or past the end of the audio get the unselected background
            // and no line.
            if (i < 0 || i >= heights.length) {
                // outside the audio: drawn as outside the selection
                canvas.drawLine(x, 0, x, height, unselectedBackgroundPaint);
                continue;
            }
            Paint paint;
            if (i >= selectionStart && i < selectionEnd) {
                paint = selectedPaint;
            } else {
                // Selected pixels get no background line, so the view's own background shows
                // through around their waveform.
                canvas.drawLine(x, 0, x, height, unselectedBackgroundPaint);
                paint = unselectedPaint;
            }
            int h = (int) (heights[i] * halfHeight);
            // The extra pixel below the centre keeps a zero-height frame visible as a one-pixel
            // line.
            canvas.drawLine(x, center - h, x, center + 1 + h, paint);
        }

        // The half-pixel shift centres the antialiased border stroke on the boundary pixel.
        canvas.drawLine(selectionStart - start + 0.5f, 0, selectionStart - start + 0.5f, height, borderPaint);
        canvas.drawLine(selectionEnd - start + 0.5f, 0, selectionEnd - start + 0.5f, height, borderPaint);

        // The marker is drawn only while it lies inside the visible range.
        if (playbackPos >= start && playbackPos - start < width) {
            int x = playbackPos - start;
            canvas.drawLine(x, 0, x, height, playbackPaint);
        }

        // Called last, after the current offset and selection have been drawn, so the listener can
        // advance its scroll animation from here.
        if (listener != null) {
            listener.onWaveformLaidOut();
        }
    }
}
