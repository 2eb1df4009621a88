// Stand-in for BRVAH's MultiItemEntity (BaseRecyclerViewAdapterHelper 2.x, not served).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The row's view type in a BaseMultiItemQuickAdapter. */
    int getItemType();
}
