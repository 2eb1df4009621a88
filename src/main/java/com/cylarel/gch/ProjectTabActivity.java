package com.cylarel.gch;

import android.annotation.TargetApi;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/**
 * Both refresh callbacks do nothing. Returning false from load-more means no loading is started.
 */
@TargetApi(3)
public class ProjectTabActivity extends BaseActivity implements View.OnClickListener, 
BGARefreshLayout.BGARefreshLayoutDelegate {
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		return false;
	}
}
