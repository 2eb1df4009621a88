// Stand-in for PullToRefreshRecyclerView, which the served pull-to-refresh library (2.1.1) lacks: a
// PullToRefreshBase around a support RecyclerView, like the library's ListView/ScrollView siblings.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    /** Follows a pull made by the user's finger. */
    public interface OnPullDownRefreshListener {
        /** The header's scroll offset while the user pulls (negative when pulled down). */
        void pullToRefresh(int pull_top);

        /** The pull is over: the view went back to its resting state. */
        void reset();
    }

    private OnPullDownRefreshListener pullDownRefreshListener;
    private boolean touching;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    public void setOnPullDownRefreshListener(OnPullDownRefreshListener listener) {
        pullDownRefreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touching && pullDownRefreshListener != null) {
            pullDownRefreshListener.pullToRefresh(t);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (pullDownRefreshListener != null) {
            pullDownRefreshListener.reset();
        }
    }

    /** Starts a refresh from code, as a finished pull does. */
    public void firstReFreshing() {
        FirstRefresh.start(this, true);
    }
}
