package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cylarel.gch.R;
import com.handmark.pulltorefresh.library.FirstRefresh;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh (the served library's PullToRefreshBase) around an EmptyRecyclerView: pulled
 * down at the top or up at the end, it calls the refresh listener; firstReFreshing starts a
 * refresh from code, as a finished pull does.
 */
public class PullToRefreshEmptyRecyclerView extends PullToRefreshBase<EmptyRecyclerView> {

    public PullToRefreshEmptyRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshEmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected EmptyRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        EmptyRecyclerView list = new EmptyRecyclerView(context, attrs);
        list.setId(R.id.pull_refresh_empty_list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollVertically(1);
    }

    /** Starts a refresh from code, as a finished pull does. */
    public void firstReFreshing() {
        FirstRefresh.start(this, true);
    }
}
