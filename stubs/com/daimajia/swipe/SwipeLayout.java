/*
 * Stand-in for the SwipeLayout library (com.daimajia.swipe). A FrameLayout whose last child is the
 * surface: a horizontal drag from an enabled edge slides the surface aside and reveals the view
 * registered for that edge. Released past half way it opens, otherwise it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    public enum DragEdge {Left, Top, Right, Bottom}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    private boolean topSwipeEnabled = true;
    private boolean bottomSwipeEnabled = true;
    private final int touchSlop;

    private float downX;
    private long downTime;
    private boolean dragging;
    private boolean opened;
    private DragEdge currentEdge;
    private float offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
        topSwipeEnabled = enabled;
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        bottomSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * Opens the first horizontal edge that has a view, as a completed drag would.
     */
    public void open() {
        DragEdge edge = currentEdge != null ? currentEdge : firstHorizontalEdge();
        if (edge == null) {
            return;
        }
        currentEdge = edge;
        if (!opened) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        }
        // Jumps straight to the open offset in one step, with no animation. The library's open()
        // slides the surface there by default.
        setOffset(edge == DragEdge.Left ? dragDistance(edge) : -dragDistance(edge));
        opened = true;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close() {
        if (opened) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        }
        // Snaps back to zero at once, where the library's close() animates the surface home.
        setOffset(0);
        opened = false;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private DragEdge firstHorizontalEdge() {
        if (dragViews.containsKey(DragEdge.Left)) return DragEdge.Left;
        if (rightSwipeEnabled && dragViews.containsKey(DragEdge.Right)) return DragEdge.Right;
        return null;
    }

    private boolean isEnabled(DragEdge edge) {
        if (!dragViews.containsKey(edge)) return false;
        switch (edge) {
            case Right:
                return rightSwipeEnabled;
            case Top:
                return topSwipeEnabled;
            case Bottom:
                return bottomSwipeEnabled;
            default:
                return true;
        }
    }

    private int dragDistance(DragEdge edge) {
        View v = dragViews.get(edge);
        int w = v != null ? v.getWidth() : 0;
        return w > 0 ? w : getWidth();
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, (int) offset, 0);
    }

    private void applyOffset() {
        View surface = surface();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        for (Map.Entry<DragEdge, View> e : dragViews.entrySet()) {
            View v = e.getValue();
            if (v == surface) continue;
            if (showMode == ShowMode.PullOut && e.getKey() == DragEdge.Left) {
                v.setTranslationX(offset - dragDistance(DragEdge.Left));
            } else if (showMode == ShowMode.PullOut && e.getKey() == DragEdge.Right) {
                v.setTranslationX(offset + dragDistance(DragEdge.Right));
            } else {
                v.setTranslationX(0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downTime = ev.getEventTime();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop && edgeFor(ev.getX() - downX) != null) {
                    startDrag(ev.getX());
                }
                return dragging;
            default:
                return dragging;
        }
    }

    private DragEdge edgeFor(float dx) {
        if (opened) return currentEdge;
        // Only Left or Right is ever chosen here, so a view added for Top or Bottom is never
        // revealed by a drag. The library also supports vertical drags.
        DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        return isEnabled(edge) ? edge : null;
    }

    private void startDrag(float x) {
        currentEdge = edgeFor(x - downX);
        dragging = currentEdge != null;
        if (dragging) {
            downX = x - offset;
            getParent().requestDisallowInterceptTouchEvent(true);
            for (SwipeListener l : new ArrayList<>(listeners)) {
                if (opened) l.onStartClose(this);
                else l.onStartOpen(this);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downTime = ev.getEventTime();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (Math.abs(ev.getX() - downX) > touchSlop && edgeFor(ev.getX() - downX) != null) {
                        startDrag(ev.getX());
                    }
                    return true;
                }
                float dx = ev.getX() - downX;
                int max = dragDistance(currentEdge);
                if (currentEdge == DragEdge.Left) {
                    setOffset(Math.max(0, Math.min(max, dx)));
                } else {
                    setOffset(Math.min(0, Math.max(-max, dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    long dt = Math.max(1, ev.getEventTime() - downTime);
                    // This is the average speed over the whole gesture since the down event, in
                    // pixels per second. It is not the release velocity that the library's drag
                    // helper tracks.
                    float xvel = (ev.getX() - downX) * 1000f / dt;
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, xvel, 0);
                    if (Math.abs(offset) > dragDistance(currentEdge) / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
