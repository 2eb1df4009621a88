package com.cylarel.gch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh (the served library's PullToRefreshBase) around the list or scroll view it
 * holds in the layout: pulled down at the top it calls the header refresh listener, pulled up at
 * the end the footer (load more) one. Each direction can be switched off; the caller ends a
 * refresh with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends PullToRefreshBase<FrameLayout> {
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        updateMode();
        setOnRefreshListener(new OnRefreshListener2<FrameLayout>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                if (onHeaderRefreshListener != null) onHeaderRefreshListener.onHeaderRefresh(PullToRefreshView.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<FrameLayout> refreshView) {
                if (onFooterRefreshListener != null) onFooterRefreshListener.onFooterRefresh(PullToRefreshView.this);
            }
        });
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        updateMode();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateMode();
    }

    public void onHeaderRefreshComplete() {
        onRefreshComplete();
    }

    public void onFooterRefreshComplete() {
        onRefreshComplete();
    }

    private void updateMode() {
        if (pullRefreshEnable && pullLoadEnable) {
            setMode(Mode.BOTH);
        } else if (pullRefreshEnable) {
            setMode(Mode.PULL_FROM_START);
        } else if (pullLoadEnable) {
            setMode(Mode.PULL_FROM_END);
        } else {
            setMode(Mode.DISABLED);
        }
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected FrameLayout createRefreshableView(Context context, AttributeSet attrs) {
        return new FrameLayout(context);
    }

    /** Ready when the held view cannot scroll further up. */
    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getChildCount() == 0 || !getRefreshableView().getChildAt(0).canScrollVertically(-1);
    }

    /** Ready when the held view cannot scroll further down. */
    @Override
    protected boolean isReadyForPullEnd() {
        return getRefreshableView().getChildCount() == 0 || !getRefreshableView().getChildAt(0).canScrollVertically(1);
    }
}
