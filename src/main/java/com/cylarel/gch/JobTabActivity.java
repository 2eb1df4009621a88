/*
 * Shows a pull-to-refresh list of job postings filtered by the shared JobSearchVO. onCreate fills
 * the search with the stored province and city, the splash screen's coordinates if it located the
 * device, and page 1, then loads. getListData calls JobService on a worker thread and posts the
 * outcome to fillListData on the main thread, which also ends the progress dialog and the refresh
 * animations. Pulling down reloads page 1, loading more requests the next page, and the filter
 * button opens JobChooseActivity, which sets mNeedRefresh when its choices are confirmed.
 */
package com.cylarel.gch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.cylarel.gch.adapter.JobListAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.work.JobWraper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.JobSearchVO;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.work.JobService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘Tab_Job
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class JobTabActivity extends BaseActivity implements View.OnClickListener,
		BGARefreshLayout.BGARefreshLayoutDelegate {
	private BGARefreshLayout mRefreshLayout;
	/*
	 * 1:筛选变更后需要刷新
	 */
	static public int mNeedRefresh = -1;

	/** 筛选选项适配器 */
	private SelectChildrenAdapter mCategaryAdapter;

	/** 筛选栏 */
	private TextView mTvAddess, mTvTip;
	private RelativeLayout mBtnIndexLeft;
	public RelativeLayout mLayoutParent;
	/** 分类栏 */
	private PopupWindow mPop = null;
	private View mPopView = null;
	private ListView mCategaryListView;
	private TextView[] mTabTexts;
	private TextView[] tv_l;
	private ImageView[] triangle;
	private TextView[] tv_line;
	private int mLastType = -1;

	/**
	 * Performs the blocking request; it is called only from the worker thread in getListData.
	 */
	private JobService service = new JobService();
	private List<JobEntity> listData = new ArrayList<JobEntity>();
	/**
	 * Starts as an empty PagerDto and is replaced by each successful response; loading more reads
	 * currentPage and pages from it.
	 */
	private PagerDto pager = new PagerDto();
	private JobListAdapter adapter;
	private RecyclerView listView;

	private View bannerView;
	private ImageSwitchGallery mRecommendGallery;
	private SwitchIndicator mRecommendIndicator;

	/**筛选条件 */
	private String mRegion, mDistrict, mPosition, mSalary, mDistance;
	private DisplayMetrics dm;
	private RelativeLayout mRlGallery;

	final Handler handler = new Handler();

	/**
	 * Lists the postings of the city chosen in the hub (tempprovence/tempcity), each with its
	 * distance from where SplashActivity located the device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_filter);
		((TextView) findViewById(R.id.tv_index_title)).setText("招聘");
		mBtnIndexLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
		mBtnIndexLeft.setOnClickListener(this);
		findViewById(R.id.btn_title_right).setOnClickListener(this);
		bannerView = getLayoutInflater().inflate(R.layout.activity_common_head_new, null);
		mTvAddess = (TextView) bannerView.findViewById(R.id.tv_address);
		mTvTip = (TextView) bannerView.findViewById(R.id.tv_tip);
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
		adapter = new JobListAdapter(this);
		// The banner is the adapter's header; the address label and the no-data tip live inside
		// it.
		adapter.setHeaderView(bannerView);
		adapter.setOnItemClickListener(new JobListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, JobEntity data) {
				Intent intent = new Intent(JobTabActivity.this, ProjectJobDetailActivity.class);
				// Only the job's id is passed to ProjectJobDetailActivity.
				intent.putExtra("id", data.id);
				startActivity(intent);
			}
		});
		listView = (RecyclerView) findViewById(R.id.main_list);
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.setAdapter(adapter);

		// Either key may be absent, which leaves province or region null in the search.
		SharedPreferences shared = getSharedPreferences("SHARED_PREFERENCES_NAME_USER", MODE_PRIVATE);
		mRegion = shared.getString("tempcity", null);
		JobSearchVO.instance().province = shared.getString("tempprovence", null);
		JobSearchVO.instance().region = mRegion;
		// Without a fix from the splash screen, latitude and longitude keep whatever JobSearchVO
		// already holds.
		if (SplashActivity.mIsLocated) {
			JobSearchVO.instance().latitude = SplashActivity.mLatitude;
			JobSearchVO.instance().longitude = SplashActivity.mLongitude;
		}
		JobSearchVO.instance().page = 1;
		getListData();
	}

	/**
	 * JobChooseActivity writes its choices into JobSearchVO and sets mNeedRefresh to 1; the list
	 * reloads when this screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the label follows the latest value of SplashActivity.mAddress.
		mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
		if (mNeedRefresh == 1) {
			// Reset before loading so each confirmed filter change causes a single reload.
			mNeedRefresh = 0;
			getListData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// No result is awaited; the filter screen signals through JobSearchVO and mNeedRefresh
			// instead.
			startActivity(new Intent(this, JobChooseActivity.class));
			break;
		default:
			break;
		}
	}

	private void getListData() {
		// The dialog shown here is dismissed in fillListData, on success or failure.
		CommonUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				JobWraper wraper = null;
				String error = null;
				try {
					// Only BusinessException is caught; its message becomes the error shown when
					// wraper stays null.
					wraper = service.getInfo(JobSearchVO.instance());
				} catch (BusinessException e) {
					error = e.message;
				}
				// Copied into final locals so the posted Runnable can capture them.
				final JobWraper result = wraper;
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
	private void fillListData(JobWraper wraper, String error) {
		CommonUtil.dismissProgressDialog();
		// Both end calls run on every result, so whichever gesture started the request has its
		// animation stopped.
		mRefreshLayout.endRefreshing();
		mRefreshLayout.endLoadingMore();
		if (wraper == null) {
			CommonUtil.showNetIconToast(this, error);
			return;
		}
		pager = wraper.pager;
		// currentPage comes from the response: page 2 of 3 appends its jobs to the existing list,
		// while page 1 replaces the list with the new list object.
		if (pager.currentPage > 1) {
			listData.addAll(wraper.jobs);
		} else {
			listData = wraper.jobs;
		}
		adapter.changeData(listData);
		mTvTip.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// More is loaded only while currentPage < pages; pages is 0 until the first response.
		if (pager.currentPage < pager.pages) {
			// After page 2 of 5 arrives this requests page 3; at 5 of 5 the method returns false
			// and nothing is requested.
			JobSearchVO.instance().page = pager.currentPage + 1;
			getListData();
			return true;
		}
		return false;
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// A pull-down restarts at page 1, so the response replaces the list instead of extending
		// it.
		JobSearchVO.instance().page = 1;
		getListData();
	}

}
