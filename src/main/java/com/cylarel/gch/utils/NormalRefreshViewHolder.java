/*
 * Customizes the pull-to-refresh header of the BGA refresh layout. Each override calls super first
 * and only then looks up the header's status text and arrow by id, so the values set here replace
 * whatever the superclass set.
 */
package com.cylarel.gch.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.cylarel.gch.R;

/**
 * 普通的刷新视图
 */
public class NormalRefreshViewHolder extends BGANormalRefreshViewHolder {

    public NormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    public void changeToIdle() {
        super.changeToIdle();
        TextView mHeaderStatusTv=(TextView) mRefreshHeaderView
                .findViewById(R.id.tv_normal_refresh_header_status);
        ImageView mHeaderArrowIv=(ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);

        // The idle state shows a fixed prompt to pull down to refresh, with the arrow visible.
        mHeaderStatusTv.setText("下拉刷新");
        mHeaderArrowIv.clearAnimation();
        mHeaderArrowIv.setVisibility(View.VISIBLE);
    }

    //隐藏刷新控件
    public void onEndRefreshing() {
        super.onEndRefreshing();
        TextView mHeaderStatusTv=(TextView) mRefreshHeaderView
                .findViewById(R.id.tv_normal_refresh_header_status);
        mHeaderStatusTv.setText("");

        ImageView mHeaderArrowIv=(ImageView) mRefreshHeaderView.findViewById(R.id.iv_normal_refresh_header_arrow);
        mHeaderArrowIv.clearAnimation();
        // INVISIBLE rather than GONE keeps the arrow's space in the header layout.
        mHeaderArrowIv.setVisibility(View.INVISIBLE);

    }
}
