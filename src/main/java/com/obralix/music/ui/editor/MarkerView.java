/*
 * Turns touches, focus changes and key presses into MarkerListener calls and keeps no position
 * itself; the listener does any moving. Without a listener, touches and keys go to the default
 * ImageView handling.
 */
package com.obralix.music.ui.editor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A start or end handle over the waveform. Touches report drags in raw screen x; with focus, the
 * left and right keys nudge it by a step that grows while a key is held.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void onMarkerDragStart(MarkerView marker, float x);

        void onMarkerDrag(MarkerView marker, float x);

        void onMarkerDragEnd(MarkerView marker);

        void onMarkerNudgeBack(MarkerView marker, int step);

        void onMarkerNudgeForward(MarkerView marker, int step);

        void onMarkerIdle();

        void onMarkerReleased(MarkerView marker);

        void onMarkerIdleView(MarkerView marker);
    }

    private MarkerListener listener;
    /**
     * Key presses since the last key release; the nudge step is derived from it.
     */
    private int keyRepeat;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable, so it can take focus when touched and then receive the arrow and enter keys.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus sends later key presses to this marker, and gaining focus also
                // calls onMarkerReleased.
                requestFocus();
                // Raw screen x stays steady while the marker itself moves under the finger.
                listener.onMarkerDragStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onMarkerDragEnd(this);
                break;
        }
        // Consumes every event once a listener is set, so the MOVE and UP that follow the DOWN
        // arrive here.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && listener != null) {
            listener.onMarkerReleased(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listener != null) {
            // Counts every key down while a listener is set, including keys not handled below.
            keyRepeat++;
            // The step grows slowly while a key is held: keyRepeat 1 gives 1, 6 gives 2 and 16
            // gives 3.
            int step = (int) Math.sqrt(1 + keyRepeat / 2.0);
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onMarkerNudgeBack(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onMarkerNudgeForward(this, step);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    listener.onMarkerIdleView(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reset on any key release, so the next press starts again at step 1.
        keyRepeat = 0;
        if (listener != null) {
            listener.onMarkerIdle();
        }
        return super.onKeyUp(keyCode, event);
    }
}
