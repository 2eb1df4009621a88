package com.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) AutoHeightLayout: watches the
 * window's visible frame for the soft keyboard. When the keyboard comes up it reports a new height to
 * onSoftKeyboardHeightChanged and then calls OnSoftPop; when it goes it calls OnSoftClose.
 */
public abstract class AutoHeightLayout extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private boolean mIsSoftKeyboardPop;
    private int mSoftKeyboardHeight;
    /** The lowest bottom of the visible frame seen: the frame's bottom with no keyboard up. */
    private int mMaxBottom;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void OnSoftPop(int height) {
    }

    public void OnSoftClose() {
    }

    public boolean isSoftKeyboardPop() {
        return mIsSoftKeyboardPop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        mMaxBottom = Math.max(mMaxBottom, frame.bottom);
        int height = mMaxBottom - frame.bottom;
        // Less than a quarter of the frame is a system bar, not a keyboard.
        if (height > mMaxBottom / 4) {
            if (height != mSoftKeyboardHeight) {
                mSoftKeyboardHeight = height;
                onSoftKeyboardHeightChanged(height);
            }
            if (!mIsSoftKeyboardPop) {
                mIsSoftKeyboardPop = true;
                OnSoftPop(height);
            }
        } else if (mIsSoftKeyboardPop) {
            mIsSoftKeyboardPop = false;
            OnSoftClose();
        }
    }
}
