/*
 * Pull-to-refresh callbacks for a second-hand search screen. They keep the page number on a
 * SecondhandSearchVO instance owned by this activity, not on a shared singleton. Paging is decided
 * by the pager's current page and page count, and both callbacks stop early when the search box is
 * empty.
 */
package com.cylarel.gch.activity.search;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.adapter.SecondHandListAdapter;
import com.cylarel.gch.entity.SecondHandEntity;
import com.cylarel.gch.entity.SecondHandSearchVO;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.service.SecondHand.SecondHandService;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SearchSecondhandActivity extends BaseActivity implements
		BGARefreshLayout.BGARefreshLayoutDelegate {
	ClearEditText title_cleared;
	Button btn_title_left;
	BGARefreshLayout pull_refresh_layout;
	TextView search_result_tv;
	String content;
	private RecyclerView listView;
	private SecondHandListAdapter adapter;

	private List<SecondHandEntity> listData = new ArrayList<SecondHandEntity>();

	private PagerDto pager = new PagerDto();

	private SecondHandService service = new SecondHandService();

	private DisplayMetrics dm;

	/**
	 * This search state belongs to this activity only, so its page number starts fresh with each
	 * new instance.
	 */
	private SecondHandSearchVO searchVO = new SecondHandSearchVO();

	private Timer mTimer;
	final Handler handler = new Handler();

	@SuppressWarnings("static-access")
	@Override
	public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
		// Refresh resets to page 1 before the empty-query check, so the reset happens even when
		// nothing is searched.
		searchVO.page = 1;
		if(Utils.stringIsNull(title_cleared.getText().toString()))
			return;
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			final BGARefreshLayout refreshLayout) {
		// Paging moves forward only while currentPage is below pages. For example, page 1 of 4
		// asks for page 2, while 4 of 4 returns false and leaves the page unchanged.
		if (pager.currentPage < pager.pages) {
			searchVO.page = pager.currentPage + 1;
		} else
			return false;
		if(Utils.stringIsNull(title_cleared.getText().toString()))
			return false;
		// Every path ends in false, so the layout gets the same answer whichever branch ran.
		return false;
	}

}
