package com.keyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.keyboard.data.PageSetEntity;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) EmoticonsIndicatorView: one dot
 * per page of the showing emoticon set, the showing page's dot dark.
 */
public class EmoticonsIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private int mPageCount;
    private int mPosition;

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotRadius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        mPageCount = pageSetEntity == null ? 0 : pageSetEntity.getPageCount();
        mPosition = position;
        invalidate();
    }

    /**
     * The oldPosition argument is ignored, so the dark dot moves straight to the new page, where
     * the library's indicator animates the change.
     */
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        playTo(newPosition, pageSetEntity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mDotRadius * 6), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mDotRadius * 4;
        float x = (getWidth() - step * (mPageCount - 1)) / 2;
        for (int i = 0; i < mPageCount; i++) {
            mPaint.setColor(i == mPosition ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * step, getHeight() / 2f, mDotRadius, mPaint);
        }
    }
}
