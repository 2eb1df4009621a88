/*
 * Draws a circular progress button over a horizontal-style ProgressBar, using the bar's progress,
 * max and indeterminate state. The constructor sets up three paints once, sized in dp through the
 * display density: a grey ring, a blue arc and blue centred text. onDraw reuses them to fit a
 * square inside the padding, then either spins a quarter arc or draws the progress arc and its
 * percentage.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A round progress button of a download row: a ring filled clockwise by the progress (0 to the
 * maximum, 100 by default) with the percentage in the middle; while indeterminate, an arc runs
 * round the ring.
 */
public class ButtonCircleProgressBar extends ProgressBar {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ButtonCircleProgressBar(Context context) {
        this(context, null);
    }

    public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is passed so the bar keeps a determinate progress and max instead
        // of the default spinner style.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(2 * density);
        arcPaint.setColor(Color.parseColor("#12B7F5"));
        textPaint.setColor(Color.parseColor("#12B7F5"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = ringPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The oval is inset by one stroke width so the stroke, which is centred on the path, stays
        // inside the square.
        oval.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (isIndeterminate()) {
            // The arc's start angle follows the clock at one full turn per second; 250ms into a
            // second it starts at 90 degrees. postInvalidateOnAnimation then requests the next
            // frame, which keeps the arc spinning while indeterminate.
            float start = (System.currentTimeMillis() % 1000) * 360f / 1000;
            canvas.drawArc(oval, start, 90, false, arcPaint);
            postInvalidateOnAnimation();
        } else {
            // A max of zero or less falls back to 100, which avoids dividing by zero. The arc
            // starts at -90 degrees, the top, and sweeps clockwise, so progress 25 of 100 sweeps
            // 90 degrees. The percentage uses integer division, so 2 of 3 shows 66%.
            int max = getMax() <= 0 ? 100 : getMax();
            canvas.drawArc(oval, -90, 360f * getProgress() / max, false, arcPaint);
            // The baseline is shifted by half of ascent plus descent so the text is centred
            // vertically on the oval.
            float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(getProgress() * 100 / max + "%", oval.centerX(), baseline, textPaint);
        }
    }
}
