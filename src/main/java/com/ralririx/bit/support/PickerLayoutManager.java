/*
 * LinearLayoutManager for a picker-style list. After every layout pass and horizontal scroll it
 * scales each child, and fades it when enabled, by the child's distance from the list's horizontal
 * centre. When scrolling becomes idle it reports the child with the largest scale to the listener
 * as the centred item. The scale that updateChildScales sets is the state that
 * onScrollStateChanged reads back, and only horizontal positions are measured.
 */
package com.ralririx.bit.support;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PickerLayoutManager extends LinearLayoutManager {

    /* Distance from the centre, as a fraction of half the width,
     * over which the items shrink */
    private float distanceRatio = 0.9f;

    /*
     * how much the items away from the centre of the list shrink
     * */
    private float shrinkFactor = 0.66f;
    private boolean fadeEnabled = true;

    private OnCenterItemListener centerListener;

    public interface OnCenterItemListener {
        void onItemCentered(View view);
    }

    public PickerLayoutManager(Context context, int orientation,
                               boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void updateChildScales() {
        float parentMidpoint = getWidth() / 2.0f;
        float d0 = distanceRatio * parentMidpoint;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint =
                    (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.0f;
            float d = Math.min(d0, Math.abs(parentMidpoint - childMidpoint));
            // With width 1000 the midpoint is 500 and d0 450; a centred child gets 1.0, one
            // centred at 275 gets 1 - 0.66*225/450 = 0.67, and any child 450 or more away is
            // clamped to 0.34.
            float scale = -shrinkFactor * d / d0 + 1.0f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (fadeEnabled) {
                child.setAlpha(scale);
            }
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        updateChildScales();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        if (state == RecyclerView.SCROLL_STATE_IDLE && centerListener != null) {
            float maxScale = 0;
            // With no children, getChildAt(0) returns null and the listener receives null.
            int position = 0;
            for (int i = 0; i < getChildCount(); i++) {
                // The strict comparison keeps the first child when two share the largest scale.
                if (maxScale < getChildAt(i).getScaleY()) {
                    maxScale = getChildAt(i).getScaleY();
                    position = i;
                }
            }
            centerListener.onItemCentered(getChildAt(position));
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling follows only horizontal scrolls; in vertical orientation this returns 0 without
        // scrolling.
        if (getOrientation() == HORIZONTAL) {
            int orig = super.scrollHorizontallyBy(dx, recycler, state);
            updateChildScales();
            return orig;
        }
        return 0;
    }

}
