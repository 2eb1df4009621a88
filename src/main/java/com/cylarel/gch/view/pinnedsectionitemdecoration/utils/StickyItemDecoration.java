package com.cylarel.gch.view.pinnedsectionitemdecoration.utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps a StickyHeadContainer pinned over a RecyclerView for the rows of the sticky view type:
 * the container shows the last such row at or above the list's top (hidden while there is none),
 * and the next such row pushes it up as it arrives.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadContainer container;
    private final int stickyHeadType;
    private int stickyPosition = RecyclerView.NO_POSITION;
    private int parentScroll;

    public StickyItemDecoration(StickyHeadContainer container, int stickyHeadType) {
        this.container = container;
        this.stickyHeadType = stickyHeadType;
    }

    /** How far the list's parent has moved the list up (a pull from the end), followed by the header. */
    public void setParentScroll(int parentScroll) {
        this.parentScroll = parentScroll;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = headerAtTop(parent, stickyHeadType);
        if (position == RecyclerView.NO_POSITION) {
            stickyPosition = RecyclerView.NO_POSITION;
            container.setVisibility(View.INVISIBLE);
            return;
        }
        if (position != stickyPosition) {
            stickyPosition = position;
            container.onDataChange(position);
        }
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p > position && p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == stickyHeadType) {
                if (child.getTop() < container.getHeight()) offset = child.getTop() - container.getHeight();
                break;
            }
        }
        container.scrollChild(offset - parentScroll);
        container.setVisibility(View.VISIBLE);
    }

    /** The position of the last row of the header type at or above the list's first shown row, or NO_POSITION. */
    public static int headerAtTop(RecyclerView parent, int headerType) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int firstPosition = parent.getChildCount() == 0 ? RecyclerView.NO_POSITION
                : parent.getChildAdapterPosition(parent.getChildAt(0));
        if (adapter != null) {
            for (int p = Math.min(firstPosition, adapter.getItemCount() - 1); p >= 0; p--) {
                if (adapter.getItemViewType(p) == headerType) {
                    return p;
                }
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
