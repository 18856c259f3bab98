/*
 * Draws the bar's determinate progress as a ring: a light grey full circle with a white arc over
 * it, and the rounded percentage in the middle. All sizes come from the view's shorter side, so
 * the ring stays square and sits in the top-left corner of a view that is not square.
 */
package com.ralririx.bit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Ring progress with the rounded percentage in its centre; built on the horizontal ProgressBar
 * style, whose progress is determinate, and draws itself instead of the bar.
 */
public class DonutProgressWithRoundVal extends ProgressBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DonutProgressWithRoundVal(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // The ring is inset by half the stroke so the stroke stays inside the view; size 200 gives
        // stroke 20 and a ring from 10 to 190.
        ring.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        // A max of 0 would divide by zero, so it draws an empty arc and shows 0%.
        float fraction = getMax() > 0 ? (float) getProgress() / getMax() : 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The arc starts at -90 degrees, the top of the ring, and sweeps clockwise.
        canvas.drawArc(ring, -90, 360 * fraction, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the text vertically.
        // Progress 37 of 120 gives fraction 0.308, shown as 31%.
        canvas.drawText(Math.round(100 * fraction) + "%", size / 2,
                size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
