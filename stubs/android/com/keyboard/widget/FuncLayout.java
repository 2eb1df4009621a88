package com.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.keyboard.utils.EmoticonsKeyboardUtils;

/**
 * Stand-in for the emoticon keyboard library's (XhsEmoticonsKeyBoard) FuncLayout: the area under the
 * input bar that holds the function panels (the emoticon panel under key -1), shows one of them or
 * none, and swaps between a panel and the soft keyboard.
 */
public class FuncLayout extends LinearLayout {

    /** The key while no panel is chosen: only the soft keyboard, if anything, is up. */
    public static final int DEF_KEY = Integer.MIN_VALUE;
    private static final int DEFAULT_HEIGHT_DP = 240;

    public int mCurrentFuncKey = DEF_KEY;
    private final SparseArray<View> mFuncViews = new SparseArray<>();
    private OnFuncChangeListener mOnFuncChangeListener;

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addFuncView(int key, View view) {
        mFuncViews.put(key, view);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnFuncChangeListener(OnFuncChangeListener listener) {
        mOnFuncChangeListener = listener;
    }

    /**
     * The panels take the soft keyboard's height, so that swapping the two does not move the bar.
     */
    public void updateHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    public boolean isOnlyShowSoftKeyboard() {
        return mCurrentFuncKey == DEF_KEY;
    }

    public int getCurrentFuncKey() {
        return mCurrentFuncKey;
    }

    public void showFuncView(int key) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height <= 0) {
            // No keyboard height known yet.
            updateHeight((int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density));
        }
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(mFuncViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        mCurrentFuncKey = key;
        setVisibility(VISIBLE);
    }

    public void hideAllFuncView() {
        for (int i = 0; i < mFuncViews.size(); i++) {
            mFuncViews.valueAt(i).setVisibility(GONE);
        }
        mCurrentFuncKey = DEF_KEY;
        setVisibility(GONE);
    }

    /**
     * Panel {@code key} showing: hide it and bring up the soft keyboard for {@code et}. Otherwise put the
     * keyboard away and show the panel. The listener hears the new key either way.
     */
    public void toggleFuncView(int key, boolean isSoftKeyboardPop, EditText et) {
        if (mCurrentFuncKey == key) {
            hideAllFuncView();
            EmoticonsKeyboardUtils.openSoftKeyboard(et);
        } else {
            if (isSoftKeyboardPop) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(et);
            }
            showFuncView(key);
        }
        if (mOnFuncChangeListener != null) {
            mOnFuncChangeListener.onFuncChange(mCurrentFuncKey);
        }
    }

    public interface OnFuncChangeListener {
        void onFuncChange(int key);
    }
}
