/*
 * Base for fragments with a pull-to-refresh list whose subclasses fetch data in load. A pull
 * resets page to 1, and a load-more advances it only when setHasMore(true) was last set, so load
 * reads page to know what to fetch. completed then ends both spinners on the UI thread. Page start
 * and end are also reported for analytics.
 */
package com.cylarel.gch.activity.base;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class RefreshFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    protected BGARefreshLayout refreshView;
    protected int page = 1;
    /**
     * Whether another page exists; false until a subclass sets it, so load-more does nothing at
     * first.
     */
    private AtomicBoolean MORE = new AtomicBoolean(false);

    /**
     * Expects view to hold the layout with id bingoo_refresh.
     */
    protected void initRefreshEnv(BGARefreshLayout.BGARefreshLayoutDelegate delegate, View view) {
        refreshView = (BGARefreshLayout) view.findViewById(R.id.bingoo_refresh);
        refreshView.setDelegate(delegate);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(view.getContext(), true);
        refreshView.setRefreshViewHolder(refreshViewHolder);
        refreshViewHolder.setLoadingMoreText("努力加载中...");
        refreshView.setIsShowLoadingMoreView(true);
    }

    public void setHasMore(boolean more) {
        MORE.set(more);
    }

    public void completed() {
        Activity activity = getActivity();
        // A detached fragment has no activity to post to, so nothing is done.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both are ended, so one call works after either a refresh or a load-more.
                refreshView.endLoadingMore();
                refreshView.endRefreshing();
            }
        });
    }

    /**
     * 加载数据
     */
    public abstract void load();

    @Override
    public void onResume() {
        super.onResume();

        if (!isHidden()) {
            LogUtils.e(" activity fragment -> " + getClass().getSimpleName() + " onResume ; hidden = " + isHidden());
        }

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        page = 1;
        load();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        if (MORE.get()) {
            // From page 2 the next call loads page 3.
            page++;
            load();
            return true;
        }
        // Reached only when there are no more pages, so it returns false and page stays unchanged.
        return MORE.get();
    }
}
