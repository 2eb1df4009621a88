package com.cylarel.gch.view.pinnedsectionitemdecoration.callback;

import android.view.View;

/**
 * Called when the pinned header view is bound to the header at another adapter position, so the
 * caller can restore its state on the view.
 */
public interface OnHeaderDataChangeListener {

    void onHeaderDataChangeListener(View headView, int postion);
}
