package com.cylarel.gch.view;

/**
 * 加载更多回调监听
 * 
 */
public interface OnLoadMoreListener {
	/**
	 * 加载更多
	 */
	void onLoadMore();
}
