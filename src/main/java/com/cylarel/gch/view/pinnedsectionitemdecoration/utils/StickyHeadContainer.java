package com.cylarel.gch.view.pinnedsectionitemdecoration.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds, in the layout over a list, the header that stays pinned at the list's top. A
 * StickyItemDecoration moves it and tells it which header row it stands for; the DataCallback then
 * fills it from that row.
 */
public class StickyHeadContainer extends FrameLayout {
    private DataCallback dataCallback;

    public interface DataCallback {
        void onDataChange(int pos);
    }

    public StickyHeadContainer(Context context) {
        super(context);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /** The pinned header now stands for the header row at adapter position pos. */
    public void onDataChange(int pos) {
        if (dataCallback != null) dataCallback.onDataChange(pos);
    }

    /** Moves the header up by -offset pixels (the next header pushing it out), 0 puts it back. */
    public void scrollChild(int offset) {
        setTranslationY(offset);
    }
}
