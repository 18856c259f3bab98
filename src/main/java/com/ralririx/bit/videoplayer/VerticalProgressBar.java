/*
 * Draws a ProgressBar turned 90 degrees so it fills from bottom to top, and lets the user drag on
 * it to set the level. Measure and size calls swap width and height before they reach the base
 * class, so the base class lays out a horizontal bar that onDraw then rotates.
 */
package com.ralririx.bit.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
    
    private int width,height;
    private int oldWidth,oldHeight;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        width = w;
        height = h;
        oldWidth = oldw;
        oldHeight = oldh;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);

                break;

            case MotionEvent.ACTION_MOVE:
                // Maps the touch height to progress, with the top at max; for example, max 100,
                // height 400 and y 100 give 75. Touches below the bottom give negative values,
                // which setProgress clamps to 0.
                int pos = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(pos);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true for ACTION_DOWN keeps the following move and up events coming to this
        // view.
        return true;
    }

    public synchronized void setProgress(int progress) {
        if (progress >= 0)
            super.setProgress(progress);
        else
            super.setProgress(0);
        onSizeChanged(width, height, oldWidth, oldHeight);

    }

}
