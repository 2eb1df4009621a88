// Stand-in for the BRVAH util class the app calls (not served): tells when a list is scrolled to its end.
package com.chad.library.adapter.base.util;

import android.support.v7.widget.RecyclerView;

public class FullSpanUtil {

    /** True once the list cannot scroll further down. */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView != null
                && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }
}
