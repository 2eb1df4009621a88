package com.cylarel.gch.view.pinnedsectionitemdecoration.callback;

import android.view.View;

/**
 * Taps on the pinned header: itemView is the header view, id the id of the view touched inside
 * it (the header's own id when none), position the header's adapter position.
 */
public interface OnHeaderClickListener {

    void onHeaderClick(View itemView, int id, int position);

    void onHeaderLongClick(View itemView, int id, int position);

    void onHeaderDoubleClick(View itemView, int id, int position);
}
