package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The EmptyRecyclerView of the collapsing circle screen, scrolled back to its top by code.
 */
public class EmptyRecyclerViewWithScroll extends EmptyRecyclerView {

    public EmptyRecyclerViewWithScroll(Context context) {
        super(context);
    }

    public EmptyRecyclerViewWithScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
