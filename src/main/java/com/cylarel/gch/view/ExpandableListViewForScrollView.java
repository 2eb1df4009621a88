/*
 * Measures an expandable list at the full height of all its rows so an enclosing ScrollView can
 * scroll it as one block.
 */
package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView as tall as all its rows, for use inside a ScrollView.
 */
public class ExpandableListViewForScrollView extends ExpandableListView {

    public ExpandableListViewForScrollView(Context context) {
        super(context);
    }

    public ExpandableListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the list report its full content height. The size
        // is shifted right by two because the top two bits of a MeasureSpec hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
