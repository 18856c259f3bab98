package com.ralririx.bit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Own-drawn range control for one track: a round play/stop button at the left, then a bar over
 * the whole track with a handle at each end of the chosen range and a mark at the play position.
 * Tapping the button toggles play; dragging a handle reports the new start or end.
 */
public class PlayMusicControllerView extends View {

    public interface PlayMusicControllerListener {
        void onPlayStarted();

        void onPlayStopped();

        void onSeekChanged(long startMs);

        void onDurationChanged(long endMs);
    }

    private PlayMusicControllerListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path icon = new Path();
    private long totalMs;
    private long maxRangeMs;
    private long startMs;
    private long endMs;
    private volatile long progressMs;
    private boolean playing = false;
    /**
     * Handle being dragged: 1 the start, 2 the end, 0 none.
     */
    private int dragging = 0;

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the track length and the longest range the handles may span.
     */
    public void setMusicDuration(long totalMs, long maxRangeMs) {
        this.totalMs = totalMs;
        this.maxRangeMs = maxRangeMs;
        invalidate();
    }

    /**
     * Puts the range back to 0 .. maxRangeMs and reports both ends to the listener.
     */
    public void reset() {
        startMs = 0;
        endMs = maxRangeMs;
        progressMs = 0;
        invalidate();
        if (listener != null) {
            listener.onSeekChanged(startMs);
            listener.onDurationChanged(endMs);
        }
    }

    /**
     * May be called off the UI thread, hence postInvalidate.
     */
    public void setPlayProgress(long ms) {
        progressMs = ms;
        postInvalidate();
    }

    private float barLeft() {
        return getHeight() + getHeight() / 4f;
    }

    private float barRight() {
        return getWidth() - getHeight() / 4f;
    }

    private float toX(long ms) {
        if (totalMs <= 0) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * Math.min(ms, totalMs) / totalMs;
    }

    private long toMs(float x) {
        float f = (x - barLeft()) / (barRight() - barLeft());
        return (long) (Math.max(0f, Math.min(1f, f)) * totalMs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float cy = h / 2;
        float handle = h / 4;

        // play/stop button
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cy, cy, cy - 2, paint);
        paint.setColor(Color.DKGRAY);
        if (playing) {
            canvas.drawRect(cy - h / 8, cy - h / 8, cy + h / 8, cy + h / 8, paint);
        } else {
            icon.reset();
            icon.moveTo(cy - h / 10, cy - h / 6);
            icon.lineTo(cy + h / 6, cy);
            icon.lineTo(cy - h / 10, cy + h / 6);
            icon.close();
            canvas.drawPath(icon, paint);
        }

        // whole track, chosen range, play position, handles
        paint.setColor(Color.GRAY);
        canvas.drawRect(barLeft(), cy - h / 16, barRight(), cy + h / 16, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawRect(toX(startMs), cy - h / 16, toX(endMs), cy + h / 16, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(toX(progressMs) - 1, cy - handle, toX(progressMs) + 1, cy + handle, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(startMs), cy, handle, paint);
        canvas.drawCircle(toX(endMs), cy, handle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (x < getHeight()) {
                    playing = !playing;
                    invalidate();
                    if (listener != null) {
                        if (playing) {
                            listener.onPlayStarted();
                        } else {
                            listener.onPlayStopped();
                        }
                    }
                    return true;
                }
                // The handle on the touched side of the range's middle is taken.
                dragging = x < (toX(startMs) + toX(endMs)) / 2 ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveHandle(x);
                break;
            case MotionEvent.ACTION_MOVE:
                moveHandle(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                break;
        }
        return true;
    }

    /**
     * Moves the dragged handle, keeping start <= end and the range no longer than maxRangeMs:
     * with maxRangeMs 16000 and end at 30000, the start stops at 14000.
     */
    private void moveHandle(float x) {
        long ms = toMs(x);
        if (dragging == 1) {
            ms = Math.max(Math.max(0, endMs - maxRangeMs), Math.min(ms, endMs));
            if (ms != startMs) {
                startMs = ms;
                invalidate();
                if (listener != null) {
                    listener.onSeekChanged(startMs);
                }
            }
        } else if (dragging == 2) {
            ms = Math.max(startMs, Math.min(ms, startMs + maxRangeMs));
            if (ms != endMs) {
                endMs = ms;
                invalidate();
                if (listener != null) {
                    listener.onDurationChanged(endMs);
                }
            }
        }
    }
}
