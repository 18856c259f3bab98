/*
 * A FrameLayout that watches vertical gestures on its first child once the target view can no
 * longer scroll up. It either hands that child to a ViewDragHelper for a downward drag or reports
 * an upward swipe to a listener. onInterceptTouchEvent records the starting pointer and Y on down
 * and measures the offset on each move. On up or cancel it notifies the listener when refreshing
 * is set and the finger rose by more than the touch slop. onTouchEvent then feeds events to the
 * helper, and computeScroll keeps posting frames while the helper settles the child.
 */
package com.ralririx.bit.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

class SwipeDragLayout extends FrameLayout {

    interface OnSwipeListener {
        void onSwipe();
    }

    View target;
    boolean dragEnabled;

    private ViewDragHelper dragHelper;
    private OnSwipeListener listener;

    private boolean hasScrolled;
    private boolean isDragging;
    private boolean refreshing;

    private int childHeight;
    private int childTop;
    private int activePointerId;

    private float initialY;
    private float dragOffset;

    protected SwipeDragLayout() {
        super(null);
    }

    /**
     * Returns -1 when the pointer is no longer part of the event, which callers treat as a signal
     * to stop handling the gesture.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int index = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    /**
     * While target can still scroll toward its top, this layout leaves touches alone. On older
     * platforms, a list counts as scrolled if its first visible item isn't position 0 or its first
     * child sits above the top padding, for example a child top of -5 with a padding of 0.
     */
    private boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return target.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(target, -1);
        }
    }

    public void setListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    private void dispatchSwipe(View view, float velocity) {
        if (listener != null) {
            listener.onSwipe();
        }
    }

    void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Ignoring these requests keeps this layout able to intercept moves even when a child asks it
     * not to.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Requests from children are ignored.
    }

    @Override
    public void computeScroll() {
        // Each call moves the captured child one step, and re-posting invalidation keeps
        // computeScroll running every frame until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // This is checked on every event, so once target can scroll up, the gesture passes through
        // untouched.
        if (isEnabled() && !canChildScrollUp()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    hasScrolled = false;
                    childHeight = getChildAt(0).getHeight();
                    childTop = getChildAt(0).getTop();
                    // Only the first pointer of the gesture is tracked.
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    isDragging = false;
                    final float initialY = getPointerY(ev, activePointerId);
                    if (initialY == -1) {
                        return false;
                    }
                    this.initialY = initialY;
                    dragOffset = 0f;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (activePointerId == -1) {
                        return false;
                    }

                    final float y = getPointerY(ev, activePointerId);
                    if (y == -1) {
                        return false;
                    }
                    // A positive offset means the finger moved down; for example, an initialY of
                    // 100 and a y of 140 give 40.
                    dragOffset = y - this.initialY;

                    if (dragEnabled) {
                        // The child is captured once per gesture, and only for downward motion
                        // beyond the slop.
                        if (dragOffset > dragHelper.getTouchSlop() && !isDragging) {
                            isDragging = true;
                            dragHelper.captureChildView(getChildAt(0), 0);
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    isDragging = false;
                    // For an upward swipe from 300 to 250, the offset is -50, so the listener
                    // fires when 50 exceeds the slop.
                    if (refreshing && -dragOffset > dragHelper.getTouchSlop()) {
                        dispatchSwipe(dragHelper.getCapturedView(), 0f);
                    }
                    // The helper is reset here so the next gesture starts fresh.
                    dragHelper.cancel();
                    return false;
            }
            dragHelper.shouldInterceptTouchEvent(ev);
            // Once the child is captured this is true, so the rest of the gesture goes to
            // onTouchEvent.
            return isDragging;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnabled() && !canChildScrollUp()) {
            try {
                if (dragEnabled) {
                    dragHelper.processTouchEvent(ev);
                }
            } catch (Exception ignored) {
                // Errors from the drag helper are swallowed.
            }
            // The event is consumed even when dragging is disabled.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
