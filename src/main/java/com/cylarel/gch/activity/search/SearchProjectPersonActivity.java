/*
 * Pull-to-refresh callbacks for a labour search screen. Both callbacks set the page number on the
 * shared LabourSearchVO singleton. The pager's current page and page count decide whether another
 * page exists, and both callbacks stop early when the search box is empty.
 */
package com.cylarel.gch.activity.search;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.adapter.PersonListAdapter;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.entity.work.LabourSearchVO;
import com.cylarel.gch.service.work.LabourService;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SearchProjectPersonActivity extends BaseActivity implements
		BGARefreshLayout.BGARefreshLayoutDelegate {
	ClearEditText title_cleared;
	Button btn_title_left;
	BGARefreshLayout pull_refresh_layout;
	TextView search_result_tv;
	String content;
	private RecyclerView listView;
	private PersonListAdapter adapter;

	private List<LabourEntity> listData = new ArrayList<LabourEntity>();

	private PagerDto pager = new PagerDto();

	private LabourService service = new LabourService();

	private DisplayMetrics dm;

	private Timer mTimer;
	final Handler handler = new Handler();

	@SuppressWarnings("static-access")
	@Override
	public void onBGARefreshLayoutBeginRefreshing(final BGARefreshLayout refreshLayout) {
		// Refresh always starts again from page 1 of the shared search object, and the reset comes
		// before the empty-query check, so it happens even when the box is empty.
		LabourSearchVO.instance().page = 1;
		if(Utils.stringIsNull(title_cleared.getText().toString()))
			return;
	}

	/**
	 * The page moves forward only while pages remain. For example, currentPage 2 of 3 sets page 3,
	 * while currentPage 3 of 3 returns false without touching the page.
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			final BGARefreshLayout refreshLayout) {
		if (pager.currentPage < pager.pages) {
			LabourSearchVO.instance().page = pager.currentPage + 1;
		} else
			return false;
		if(Utils.stringIsNull(title_cleared.getText().toString()))
			return false;
		// Every path returns false to the layout, whichever branch was taken.
		return false;
	}

}
