/*
 * Fragment that lists jobs for one status, loaded page by page through HttpClient with a POST to
 * Constants.psersonJob, carrying the stored login token when there is one. onCreateView sets up
 * the list and pull-to-refresh and calls reload, which fetches page 1. A header pull refetches
 * page 1 and a footer pull fetches mPageIndex. parseJson replaces or appends mData depending on
 * the operation, enables load-more when a page is full, shows the tip when the list is empty, and
 * gives the adapter a Gson-converted copy of the rows.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylarel.gch.adapter.PersonJobListAdapter;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.OperateTypeEntity;
import com.cylarel.gch.entity.ResumeJobsEntity;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.cylarel.gch.utils.StringUtils;
import com.cylarel.gch.view.PullToRefreshView;
import com.cylarel.gch.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is suppressed because of the status constructor; when Android recreates the
 * fragment through the no-arg constructor, mStatus is null and no status parameter is sent.
 */
@SuppressLint("ValidFragment")
public class PersonJobFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private XListView mLvProduct = null;
	/**
	 * Each instance keeps its own list and adapter, so tabs for different statuses do not mix.
	 */
	private List<HashMap<String, Object>> mData = null;
	private PersonJobListAdapter mAdapter = null;
	/**
	 * Next page for a footer pull; it starts at 2 because INIT and PULL_DOWN load page 1, and it
	 * goes up by one after each PULL_UP response.
	 */
	private int mPageIndex = 2;
	/**
	 * Page size, 20 until a response's pager.pageSize replaces it; a page with at least this many
	 * rows keeps load-more enabled.
	 */
	private int mCount = 20;
	protected SharedPreferencesUtils mPrefUtils = null;
	private TextView mTvTip;
	private String mStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mPrefUtils = new SharedPreferencesUtils(PersonJobFragment.this.getActivity(),
				R.string.pref_name);

		View root = inflater.inflate(R.layout.activity_product_list,
				container, false);
		initView(root);

		reload(mStatus);
		Log.d("CreateView", "CreateView");
		return root;
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		mLvProduct = (XListView) view.findViewById(R.id.lv_product);
		mData = new ArrayList<HashMap<String, Object>>();
		mTvTip = (TextView) view.findViewById(R.id.tv_tip);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mPullToRefreshView.setPullLoadEnable(true);
		onLoad();
		mAdapter = new PersonJobListAdapter(getActivity());
		mLvProduct.setAdapter(mAdapter);
		mLvProduct.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public PersonJobFragment() {

	}

	/**
	 * Sets the status sent with every request made by this instance.
	 */
	public PersonJobFragment(String status) {
		mStatus = status;
	}
	
	/**
	 * Stores the new status and loads page 1 as INIT, which replaces the current rows.
	 */
	public void reload(String status) {
		mStatus = status;
		getData(OperateTypeEntity.INIT, 1);
	}

	/**
	 * param carries the request's method, URL and token, and param1 carries the status and page;
	 * the token is added only when the stored value is non-empty. The callback captures oType, so
	 * the response is merged by the operation that asked for it.
	 */
	private void getData(final OperateTypeEntity oType, int index) {

		CommonUtil.showProgressDialog(getActivity());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "POST");
		String url = Constants.psersonJob;
		param.put("url", url);

		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token",
					mPrefUtils.getData(R.string.pref_token, ""));

		}
		Map<String, Object> param1 = new HashMap<String, Object>();
		if (mStatus != null){
			param1.put("status", mStatus);
		}
		param1.put("page", index);

		if (oType.equals(OperateTypeEntity.INIT)) {
			CommonUtil.showProgressDialog(getActivity());
		}
		new HttpClient(this.getActivity(), new JSONObjectCallback() {

			@Override
			public void setServerResult(String data) {
				try {
					parseJson(oType, data);
					CommonUtil.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).execute(param, param1);
	}

	@SuppressWarnings("unchecked")
	private void parseJson(OperateTypeEntity oType, String sdata) {
		CommonUtil.dismissProgressDialog();
		onLoad();
		Map<String, Object> map = (Map<String, Object>) StringUtils.parseJson(sdata);

		if(map != null && map.get("data") != null){
			Map<String, Object> mapdata = (Map<String, Object>) map.get("data");
			if(mapdata != null) {

				@SuppressWarnings("unchecked")
				HashMap<String, Object> pager = (HashMap<String, Object>) mapdata.get("pager");
				// The response's pageSize updates mCount before the fullness checks below use it.
				if (pager.get("pageSize") != null) {
					mCount = Integer.parseInt(pager.get("pageSize").toString());
				}

				if (oType.equals(OperateTypeEntity.PULL_UP)) {
					// The index advances on every PULL_UP response, even one that brings no jobs.
					mPageIndex++;
					List<HashMap<String, Object>> newJobs = (List<HashMap<String, Object>>) mapdata
							.get("jobs");
					if (newJobs != null && newJobs.size() >= mCount) {
						mPullToRefreshView.setPullLoadEnable(true);
					} else {
						mPullToRefreshView.setPullLoadEnable(false);
					}
					if (mData == null) {
						mData = new ArrayList<HashMap<String, Object>>();
					}
					if (newJobs != null) {
						mData.addAll(newJobs);
					}
				} else if (oType.equals(OperateTypeEntity.INIT)) {
					// INIT and PULL_DOWN replace the whole list with the response's jobs and
					// restart paging at page 2.
					mPageIndex = 2;
					mData = (List<HashMap<String, Object>>) mapdata.get("jobs");
					if (mData != null && mData.size() >= mCount) {
						mPullToRefreshView.setPullLoadEnable(true);
					} else {
						mPullToRefreshView.setPullLoadEnable(false);
					}

				} else if (oType.equals(OperateTypeEntity.PULL_DOWN)) {
					mPageIndex = 2;
					mData = (List<HashMap<String, Object>>) mapdata.get("jobs");

					if (mData != null && mData.size() >= mCount) {
						mPullToRefreshView.setPullLoadEnable(true);
					} else {
						mPullToRefreshView.setPullLoadEnable(false);
					}
				}

			}else{
				// A response without data clears the list, so the tip shows and the adapter
				// receives null.
				mData = null;
			}
		}else{
			mData =null;
		}


		if (mData == null || mData.size() == 0) {
			mTvTip.setVisibility(View.VISIBLE);
		} else {
			mTvTip.setVisibility(View.GONE);
		}
		// The rows come as maps; the adapter shows them as ResumeJobsEntity.
		mAdapter.changeData(mData == null ? null : new Gson().<List<ResumeJobsEntity>>fromJson(
				new Gson().toJson(mData), new TypeToken<List<ResumeJobsEntity>>(){}.getType()));
	}

	/**
	 * Finds the first row whose id string equals id and overwrites four of its fields in mData;
	 * the adapter's converted objects are not touched here.
	 */
	public void changeAdapter(String id, String name, String priceFormat,
			String specification, String images) {
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).get("id").toString().equals(id)) {
				mData.get(i).put("name", name);
				mData.get(i).put("priceFormat", priceFormat);
				mData.get(i).put("specification", specification);
				mData.get(i).put("images", images);
				break;
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (PersonJobFragment.this.getActivity().getIntent() != null) {
			getData(OperateTypeEntity.PULL_UP, mPageIndex);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (PersonJobFragment.this.getActivity().getIntent() != null) {
			if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
				getData(OperateTypeEntity.PULL_DOWN, 1);
			} else {
				// 关闭刷新
				onLoad();
				CommonUtil.showToast(this.getActivity(), "亲，您未登录，请登录！");
				CommonUtil.changeActivity(PersonJobFragment.this.getActivity(),
						LoginActivity.class, "tag");

			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		if (isAdded()) {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
