package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that, unless its height is fixed, is as tall as all its rows, so that it can sit
 * inside a scrolling parent or a list row. With an OnTouchInvalidPositionListener set, a touch on
 * the blank space between or after the cells goes to that listener, whose answer tells whether
 * the grid consumes it (false lets the row behind the grid take the tap).
 */
public class XGridView extends GridView {
    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int action);
    }

    public XGridView(Context context) {
        super(context);
    }

    public XGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchInvalidPositionListener != null && isEnabled()
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            super.onTouchEvent(event);
            return onTouchInvalidPositionListener.onTouchInvalidPosition(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
