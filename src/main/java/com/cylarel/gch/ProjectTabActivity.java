/*
 * Lists nearby projects using a query held in searchVO. onCreate seeds it with the province and
 * city keys from the user preferences file and, when SplashActivity reports a located position,
 * with its coordinates. getListData runs BuildingService.getInfo on a new thread and posts the
 * result to fillListData, which replaces or extends listData and records the returned pager.
 * Pull-to-refresh, the filter result and load-more each set searchVO.page and call getListData
 * again; load-more reads pager to pick the next page.
 */
package com.cylarel.gch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.adapter.ProjectListAdapter;
import com.cylarel.gch.api.building.BuildingWraper;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.BuildingSearchVO;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.service.building.BuildingService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近工程: the projects of the city chosen in the hub, filtered by ChooseActivity (area, height,
 * tags), with pull-to-refresh and load-more. Load-more returns false when no page is left.
 */
@TargetApi(3)
public class ProjectTabActivity extends BaseActivity implements View.OnClickListener, 
BGARefreshLayout.BGARefreshLayoutDelegate {
	private BGARefreshLayout mRefreshLayout;
	private TextView mTvAddess, mTvTip;
	private BuildingService service = new BuildingService();
	/**
	 * Read by the worker thread in getListData, and changed on the main thread by refresh,
	 * load-more and filter results.
	 */
	private BuildingSearchVO searchVO = new BuildingSearchVO();
	private List<BuildingEntity> listData = new ArrayList<BuildingEntity>();
	/**
	 * Starts as a fresh PagerDto and is replaced by each successful response; load-more compares
	 * its currentPage and pages.
	 */
	private PagerDto pager = new PagerDto();
	private ProjectListAdapter adapter;
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_filter);
		((TextView) findViewById(R.id.tv_index_title)).setText("附近工程");
		findViewById(R.id.rl_title_left).setOnClickListener(this);
		findViewById(R.id.btn_title_right).setOnClickListener(this);
		// Inflated without a parent and handed to the adapter as its header view, so mTvAddess and
		// mTvTip are looked up in it rather than in the activity layout.
		View bannerView = getLayoutInflater().inflate(R.layout.activity_common_head_new, null);
		mTvAddess = (TextView) bannerView.findViewById(R.id.tv_address);
		mTvTip = (TextView) bannerView.findViewById(R.id.tv_tip);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
		adapter = new ProjectListAdapter(this);
		adapter.setHeaderView(bannerView);
		adapter.setOnItemClickListener(new ProjectListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int postion, BuildingEntity building) {
				Intent intent = new Intent(ProjectTabActivity.this, ProjectDetailActivity.class);
				intent.putExtra("id", building.id);
				startActivity(intent);
			}
		});
		RecyclerView listView = (RecyclerView) findViewById(R.id.main_list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.setAdapter(adapter);

		SharedPreferences shared = getSharedPreferences("SHARED_PREFERENCES_NAME_USER", MODE_PRIVATE);
		// These keys are written by the city picker in ProjectTranstationActivity; null is used
		// when they are absent.
		searchVO.province = shared.getString("tempprovence", null);
		searchVO.region = shared.getString("tempcity", null);
		// Coordinates are added only when the splash screen located the device; otherwise they
		// stay unset.
		if (SplashActivity.mIsLocated) {
			searchVO.latitude = SplashActivity.mLatitude;
			searchVO.longitude = SplashActivity.mLongitude;
		}
		searchVO.page = 1;
		getListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rewritten on every resume, so a newer SplashActivity.mAddress shows after returning to
		// this screen.
		mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// The current choices go along so the filter screen shows them selected.
			Intent intent = new Intent(this, ChooseActivity.class);
			intent.putExtra("mArea", searchVO.area);
			intent.putExtra("mHeight", searchVO.height);
			intent.putExtra("mTags", searchVO.tagz);
			// 4132 serves both as the request code and as the result code that onActivityResult
			// checks.
			startActivityForResult(intent, 4132);
			break;
		default:
			break;
		}
	}

	/**
	 * ChooseActivity answers 4132 with the keys of the choices made; an absent key clears that
	 * filter. The search restarts at page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4132 && resultCode == 4132) {
			searchVO.area = data.getStringExtra("marea");
			searchVO.height = data.getStringExtra("mheight");
			searchVO.tagz = data.getStringExtra("mtags");
			searchVO.page = 1;
			getListData();
		}
	}

	private void getListData() {
		// Dismissed in fillListData for both success and failure.
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BuildingWraper wraper = null;
				String error = null;
				try {
					wraper = service.getInfo(searchVO);
				} catch (BusinessException e) {
					// Only BusinessException is caught; its message becomes the toast text when
					// wraper stays null.
					error = e.message;
				}
				final BuildingWraper result = wraper;
				final String message = error;
				// handler belongs to the main thread, so the list is filled there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						fillListData(result, message);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages after the first are appended; page 1 replaces the list. The "no data" tip shows only
	 * for an empty result.
	 */
	private void fillListData(BuildingWraper wraper, String error) {
		CommonUtil.dismissProgressDialog();
		// Both indicators are ended whichever one started the load, and also when no gesture did.
		mRefreshLayout.endRefreshing();
		mRefreshLayout.endLoadingMore();
		if (wraper == null) {
			// On failure, listData and pager keep their previous values, so load-more retries from
			// the same page.
			CommonUtil.showNetIconToast(this, error);
			return;
		}
		pager = wraper.pager;
		if (pager.currentPage > 1) {
			listData.addAll(wraper.buildings);
		} else {
			// Page 1 replaces the reference with the response list, so later pages are appended
			// into that list object.
			listData = wraper.buildings;
		}
		adapter.changeData(listData);
		mTvTip.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Refreshing keeps the current filters and location and only resets the page.
		searchVO.page = 1;
		getListData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// More is loaded only while currentPage < pages; pages is 0 until the first response.
		if (pager.currentPage < pager.pages) {
			// E.g. currentPage 2 of 3 pages requests page 3 and returns true; once currentPage is
			// 3, the method returns false.
			searchVO.page = pager.currentPage + 1;
			getListData();
			return true;
		}
		return false;
	}
}
