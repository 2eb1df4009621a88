// Stand-in for com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader (not served): the app only
// declares a field of this type, so it is a plain layout container.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
