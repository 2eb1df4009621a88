/*
 * Shows the user's job applications in four status tabs, plus the resume completeness percentage.
 * onCreate builds the views, requests the percentage through HttpClient, then selects tab 0.
 * Selecting a tab maps its index to a status code and fetches a page on a worker thread. The reply
 * is posted back through handler into wrapper, and fillData puts it into the adapter. The fields
 * statuIdx, status, page, isHasNextPage and wrapper are shared state. page must be reset to 1
 * before changeType so that fillData replaces the list instead of appending to it.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.adapter.PersonJobListAdapter;
import com.cylarel.gch.api.resume.ResumeJobWrapper;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.RecResumeComplete;
import com.cylarel.gch.entity.ResumeJobsEntity;
import com.cylarel.gch.entity.ResumeStatus;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.service.ResumeJobService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 求职情况页面
 * 
 */
@SuppressLint("SdCardPath")
public class PersonJobMainActivity extends BaseActivity implements View.OnClickListener {

	private ResumeJobService service;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ListView mLvJob;
	/**
	 * Index of the selected tab, 0 to 3, in the same order as mTabTexts and mDropImages.
	 */
	private int statuIdx;
	/**
	 * Status code passed to service.getInfo; tab 0 passes null.
	 */
	private String status;
	private TextView mPercent;
	private Button mBtnLeft;
	private boolean isHasNextPage;
	private PersonJobListAdapter adapter;
	/**
	 * Next page to request; fillData advances it from the reply's pager.
	 */
	private Integer page;

	private TextView[] mTabTexts;

	private ImageView[] mDropImages;
	/**
	 * Latest query reply, assigned on the main thread just before fillData reads it.
	 */
	private ResumeJobWrapper wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_job_tabs);
		initLayout();
		statuIdx = 0;
		page = 1;
		service = new ResumeJobService();
		ComponentsManager.getComponentManager().pushComponent(this);
		getdata();
		changeType(statuIdx);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mPullRefreshScrollView.onRefreshComplete();

	}

	private void initLayout() {
		// 标题
		((TextView) findViewById(R.id.tv_title)).setText("我的工作");
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		findViewById(R.id.rl_my_data0).setOnClickListener(this);
		mPercent = (TextView) findViewById(R.id.tv_percent);

		// The image and text arrays are index-aligned with the four tab layouts, which changeType
		// relies on when highlighting.
		mDropImages = new ImageView[4];
		mDropImages[0] = (ImageView) findViewById(R.id.itemImage1);
		mDropImages[1] = (ImageView) findViewById(R.id.itemImage2);
		mDropImages[2] = (ImageView) findViewById(R.id.itemImage3);
		mDropImages[3] = (ImageView) findViewById(R.id.itemImage4);

		mTabTexts = new TextView[4];
		mTabTexts[0] = (TextView) findViewById(R.id.person_job_all_textView);
		mTabTexts[1] = (TextView) findViewById(R.id.person_job_success_textView);
		mTabTexts[2] = (TextView) findViewById(R.id.person_job_interviews_textView);
		mTabTexts[3] = (TextView) findViewById(R.id.person_job_fail_textView);
		findViewById(R.id.person_job_all_layout).setOnClickListener(this);
		findViewById(R.id.person_job_success_layout).setOnClickListener(this);
		findViewById(R.id.person_job_interviews_layout).setOnClickListener(this);
		findViewById(R.id.person_job_fail_layout).setOnClickListener(this);
		mLvJob = (ListView) findViewById(R.id.lv_job);
		adapter = new PersonJobListAdapter(this);
		mLvJob.setAdapter(adapter);
		mLvJob.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mLvJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ResumeJobsEntity entity = adapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(PersonJobMainActivity.this, ProjectJobDetailActivity.class);
				intent.putExtra("id", entity.id);
				// onActivityResult reacts only to request code 1, so returning from the detail
				// page with this code does not reload anything.
				startActivityForResult(intent, 4129);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.d("onClick", "onClick");
		switch (v.getId()) {
		case R.id.btn_title_left: {
			finish();
			break;
		}
		case R.id.rl_my_data0: {
			if (!CommonUtil.isFastDoubleClick()) {
				// A non-empty stored token opens the resume page for a result; an empty one opens
				// LoginActivity instead.
				if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
					CommonUtil.changeActivityResult(this,
							PersonResumeMainActivity.class, "tag");
				} else {
					CommonUtil.changeActivity(this, LoginActivity.class, "tag");
				}
			}
			break;
		}
		case R.id.person_job_all_layout: {
			// Each tab resets paging, so the fetch that follows replaces the list rather than
			// appending to it.
			statuIdx = 0;
			page = 1;
			isHasNextPage = false;
			changeType(statuIdx);

			break;
		}
		case R.id.person_job_success_layout: {
			statuIdx = 1;
			page = 1;
			isHasNextPage = false;
			changeType(statuIdx);

			break;
		}
		case R.id.person_job_interviews_layout: {
			statuIdx = 2;
			page = 1;
			isHasNextPage = false;
			changeType(statuIdx);

			break;
		}
		case R.id.person_job_fail_layout: {
			statuIdx = 3;
			page = 1;
			isHasNextPage = false;
			changeType(statuIdx);
			break;
		}
		case R.id.tv_add: {
			getJob();
			if (isHasNextPage) {
			}
			break;
		}
		default:
			break;
		}
	}

	private void changeType(int index) {
		// Shows the marker and accent color only on the selected tab; all others get the marker
		// hidden and the gray color.
		for (int i = 0; i < mDropImages.length; i++) {
			if (i == index) {
				mDropImages[i].setVisibility(View.VISIBLE);
				mTabTexts[i].setTextColor(getResources().getColor(
						R.color.actionBarBackgroundColor));
			} else {
				mDropImages[i].setVisibility(View.INVISIBLE);
				mTabTexts[i].setTextColor(getResources().getColor(R.color.gray_shen));
			}
		}

		// Later checks overwrite this default; index 4 is never produced by the four tab handlers.
		status = ResumeStatus.UNFIT.getCode();
		if (index == 0) {
			status = null;
		}

		if (index == 1) {
			status = ResumeStatus.DELIVERYSUCCESS.getCode();
		}

		if (index == 2) {
			status = ResumeStatus.INTERVIEW.getCode();
		}

		if (index == 3) {
			status = ResumeStatus.UNFIT.getCode();
		}

		if (index == 4) {
			status = ResumeStatus.READ.getCode();
		}
		getJob();

	}

	/**
	 * The worker thread reads status and page when it runs, so it uses whatever values the caller
	 * set just before.
	 */
	private void getJob() {
		CommonUtil.showProgressDialog(this);
		final PersonJobMainActivity activity = this;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					final ResumeJobWrapper entity = service.getInfo(status, page);
					// The dialog is dismissed on both the success and the BusinessException paths.
					CommonUtil.dismissProgressDialog();
					// A null result leaves the list and paging state as they were. wrapper is set
					// on the UI thread with the fill, so each reply fills from its own data.
					if (entity != null) {
						handler.post(new Runnable() {
							public void run() {
								wrapper = entity;
								fillData();
							}
						});
					}
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(activity, e.message);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Created during construction on the main thread, so its posted fill runs on the main thread
	 * where views may be touched.
	 */
	final Handler handler = new Handler();

	/**
	 * With page 1 the adapter's data is replaced; with any later page the jobs are appended.
	 */
	private void fillData() {
		List<ResumeJobsEntity> jobs = wrapper.jobs;
		PagerDto pager = wrapper.pager;
		if (page == 1) {
			adapter.changeData(jobs);
			// On an empty first page, the method shows the tip and returns early, leaving page at
			// 1.
			if (pager == null || pager.counts == 0) {
				isHasNextPage = false;
				findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
				return;
			}

		} else {
			adapter.addData(jobs);
		}

		// Example: currentPage 1 and pages 3 give isHasNextPage true and page 2. currentPage 3 and
		// pages 3 give false, and page stays 3.
		page = pager.currentPage;
		if (page < pager.pages) {
			isHasNextPage = true;
			page = page + 1;
		} else {
			isHasNextPage = false;
		}

		// The tip follows the size of this reply only, not the adapter's total.
		if (jobs.size() == 0) {
			findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_tip).setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the completeness percentage; the token is added only when one is stored.
	 */
	private void getdata() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.resumePercent;

		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		CommonUtil.showProgressDialog(this);

		new HttpClient(this, new JSONObjectCallback() {

			@Override
			public void setServerResult(String mdata) {
				CommonUtil.dismissProgressDialog();
				Gson gson = new Gson();
				// Parses the raw reply with Gson; the percentage is shown only when data is
				// present and the code equals Constants.OK.
				RecResumeComplete entity = gson.fromJson(mdata,
						RecResumeComplete.class);
				// This runs in onPostExecute, on the main thread, which already has its looper.
				if (entity == null) {
					CommonUtil.dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "亲，网络连接故障，请检查您的网络。",
							Toast.LENGTH_SHORT).show();
				} else if (entity.getData() == null) {
				} else if (entity.getCode() != null
						&& entity.getCode().equals(Constants.OK)) {
					RecResumeComplete.Completeness item = entity.getData().getResume()
							.getCompleteness();
					mPercent.setText(item.getTotal().getCompleteness().toString() + "%");
					// Values below 80 get the first color and 80 or more the second; for example,
					// 75 shows "75%" in the first color.
					if (item.getTotal().getCompleteness().compareTo(80) < 0) {
						mPercent.setTextColor(Color.parseColor("#F74C31"));
					} else {
						mPercent.setTextColor(Color.parseColor("#3ACC26"));
					}
				}
			}
		}).execute(param, param1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		CommonUtil.disMissDisconnectPop();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent is ignored whatever the request code.
		if (data != null) {
			switch (requestCode) {
			case 1:
				getdata();
				break;
			}
		}
	}

}
