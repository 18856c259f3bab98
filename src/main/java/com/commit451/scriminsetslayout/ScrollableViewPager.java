/*
 * Both touch paths of the pager depend on one flag. While it is false, the pager neither claims
 * nor handles a drag, but its pages still get their own touches.
 */
package com.commit451.scriminsetslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class ScrollableViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a plain ViewPager until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while scrolling is off the pager's drag tracking never sees
        // the event, and returning false leaves it unconsumed.
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here keeps the pager from taking the gesture away from its children, so
        // taps on page content still work.
        return canScroll && super.onInterceptTouchEvent(ev);
    }
}
