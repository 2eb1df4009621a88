// Stand-in for com.liulishuo.magicprogresswidget.MagicProgressBar (not served): a flat bar whose
// filled part shows the percent (0..1).
package com.liulishuo.magicprogresswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colours are fixed here and no attribute in attrs is read, unlike the library's
 * MagicProgressBar, which takes its fill and background colours from its mpb_ attributes; there is
 * also no setSmoothPercent to animate the change.
 */
public class MagicProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float percent;

    public MagicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        fillPaint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    /** Values outside 0..1 are clamped. */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(1f, percent));
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (percent > 0) {
            rect.right = getWidth() * percent;
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
