/*
 * Shows a paged list of job postings the user has browsed, fetched through a backend history call,
 * and opens a posting's detail screen when a row is tapped. onCreate builds the views and then
 * loads page 1; later pages are appended by pulling up or tapping the load-more text, while
 * pulling down reloads page 1. Both loaders and the adapter share one data list, so the screen
 * updates by changing that list and notifying the adapter. The fields page and totalpages drive
 * paging: loadList resets them through judgePage, and appendList advances page only while it is
 * below totalpages.
 */
package com.cylarel.gch.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.ProjectJobDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.SplashActivity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TaskCallback;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的职位浏览历史
 * 
 */
public class MyHistoryEmploymentActivity extends Activity {

	private TextView no_data_tv;
	/**
	 * Shared with the adapter by reference, so it is changed in place (cleared, appended) and
	 * never replaced after initViews.
	 */
	private List<JobEntity> data;
	private XListView lstMyHistoryEmployment;
	private MyHistoryEmploymentListAdapter adapter;
	private PullToRefreshScrollView scrollView;
	private TextView tv_history_employment;
	/**
	 * Number of the page most recently asked for or confirmed by the server; the first load starts
	 * at 1.
	 */
	private int page = 1;
	/**
	 * Holds 0 until a response is parsed, so appendList does nothing before the first page
	 * arrives.
	 */
	int totalpages;


	/**
	 * True only when the result is non-null and its "data" entry is a Map; any other response is
	 * handled like a rejected request.
	 */
	private boolean sanity(Map<String, Object> result) {
		if (result == null || result.get("data") == null
				|| !(result.get("data") instanceof Map<?, ?>))
			return false;
		else
			return true;
	}

	/**
	 * 加载更多数据
	 */
	private void appendList() {
		// Example: with page 1 and totalpages 3, page 2 is requested; with page 3 of 3 nothing
		// happens and no dialog is shown.
		if(page<totalpages){
			CommonUtil.showProgressDialog(MyHistoryEmploymentActivity.this);
			// The page is advanced before the request is sent, so the request asks for the next
			// page. A failed or rejected request rolls it back, so that page can be asked again.
			page = page+1;
			AndroidBackend.instannce.myHistory(new TaskCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void success(Object message) {
					final Map<String, Object> result = (Map<String, Object>) message;
					if (!sanity(result)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								page = page-1;
								CommonUtil.dismissProgressDialog();
							}
						});
					} else {
						Gson gson = new Gson();
						try {
							// The map is turned into a JSONObject, then "data" is read as a string
							// and parsed again, so that "pager" and "historys" can be handed to
							// Gson as JSON text.
							JSONObject jsonData=new JSONObject(result);
							JSONObject jsonData1=new JSONObject(jsonData.getString("data"));
							
							PagerDto pager=gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>(){}.getType());
							// totalpages is refreshed from every response, so a changed page count
							// limits further appends.
							totalpages=pager.pages;
							
							List<JobEntity> tempdata=gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<JobEntity>>(){}.getType());
							// New rows go after the existing ones; the adapter is created on the
							// first arrival and only notified after that.
							data.addAll(tempdata);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (adapter == null) {
										adapter = new MyHistoryEmploymentListAdapter(MyHistoryEmploymentActivity.this, data);
										lstMyHistoryEmployment.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								}
							});
							CommonUtil.dismissProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure rolls the page back just as a rejected response
							// does.
							page = page-1;
							CommonUtil.dismissProgressDialog();
						}
		
					}
				}

				@Override
				public void fail(Object message) {
					Log.e("my_history", String.valueOf(message));
					page = page-1;
					CommonUtil.dismissProgressDialog();
				}
			}, "J", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
		}
	}

	/**
	 * 加载第一组数据
	 */
	private void loadList() {
		CommonUtil.showProgressDialog(MyHistoryEmploymentActivity.this);
		// Always asks for page 1, whatever page holds; page is set again from the response in
		// judgePage.
		AndroidBackend.instannce.myHistory(new TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object message) {
				final Map<String, Object> result = (Map<String, Object>) message;
				if (!sanity(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
						}
					});
				} else {
					Gson gson = new Gson();
					try {
						JSONObject jsonData=new JSONObject(result);
						JSONObject jsonData1=new JSONObject(jsonData.getString("data"));
						
						PagerDto pager=gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>(){}.getType());
						totalpages=pager.pages;
						
						List<JobEntity> tempdata=gson.fromJson(jsonData1.getString("historys"), new TypeToken<List<JobEntity>>(){}.getType());
						// Clearing when the first page arrives means a pull-down refresh replaces
						// the list instead of duplicating page 1.
						data.clear();
						data.addAll(tempdata);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Re-reads the pager from the raw map and sets page to the
								// server's currentPage, which is what appendList counts from next.
								judgePage((Map<String, Object>) result.get("data"));
								if (adapter == null) {
									adapter = new MyHistoryEmploymentListAdapter(MyHistoryEmploymentActivity.this, data);
									lstMyHistoryEmployment.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
								// An empty first page hides the scroll view and shows the
								// layout_tip view in its place.
								if (adapter.getCount() > 0) {
									scrollView.setVisibility(View.VISIBLE);
									findViewById(R.id.layout_tip).setVisibility(View.GONE);
								} else {
									scrollView.setVisibility(View.GONE);
									findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
								}
							}
						});
						CommonUtil.dismissProgressDialog();
					} catch (JSONException e) {
						// On a parse error the list and its views are left as they were.
						e.printStackTrace();
						CommonUtil.dismissProgressDialog();
					}
	
				}
			}

			@Override
			public void fail(Object message) {
				Log.e("my_history", String.valueOf(message));
				CommonUtil.dismissProgressDialog();
			}
		}, "J", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);
	}

	private void initViews() {
		// Created before any load, which is why onCreate calls initViews before loadList: the
		// callbacks use this list and these views.
		data = new ArrayList<JobEntity>();
		lstMyHistoryEmployment = (XListView) findViewById(R.id.lst_my_history_employment);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_employment);
		
		// 加载更多数据
		tv_history_employment = (TextView)findViewById(R.id.tv_history_employment);
		// Tapping the load-more text does the same as pulling up.
		tv_history_employment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appendList();
				// The pull indicator is released as soon as the request starts; the progress
				// dialog covers the wait.
				scrollView.onRefreshComplete();
			}
		});
		
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.nodata1));
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadList();
				scrollView.onRefreshComplete();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				appendList();
				scrollView.onRefreshComplete();
			}
		});
		lstMyHistoryEmployment
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(MyHistoryEmploymentActivity.this,
								ProjectJobDetailActivity.class);
						// The position indexes data directly, and the posting's entityId is passed
						// as a string under the "id" extra.
						intent.putExtra("id", data.get(position).entityId
								.toString());
						startActivity(intent);

					}
				});

	}

	/**
	 * 判断页面的数据是否加载完并且隐藏显示的view
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public void judgePage(Map<String, Object> data) {
		Map<String, Object> pager = (Map<String, Object>) data.get("pager");
		// Prefixing with "" turns whatever object the map holds into text before parseInt.
		// Example: pages 3 and currentPage 1 show the load-more text; currentPage 3 hides it.
		totalpages = Integer.parseInt(""+pager.get("pages"));
		page = Integer.parseInt(""+pager.get("currentPage"));
		if (page < totalpages) {
			// 可以加载更多
			tv_history_employment.setVisibility(View.VISIBLE);
			tv_history_employment.setText(getString(R.string.click_load_more));
		}else{
			tv_history_employment.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history_employment);
		initViews();
		loadList();
	}

	/**
	 * Reads the activity's own list, so its count and rows follow every change to data once
	 * notifyDataSetChanged is called.
	 */
	class MyHistoryEmploymentListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity activity;
		private List<JobEntity> values;

		public MyHistoryEmploymentListAdapter(Activity context,
				List<JobEntity> values) {
			this.values = values;
			activity = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return values.size();
		}

		@Override
		public Object getItem(int position) {

			return values.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The id is just the position; the click handler also looks rows up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VIewHOlder vIewHOlder;
			// A new row is inflated and its child views cached in a holder stored as the tag; a
			// recycled row gets its holder back from the tag, so findViewById runs once per row
			// view.
			if (convertView == null) {
				vIewHOlder = new VIewHOlder();
				convertView = inflater.inflate(R.layout.list_job, null);
				vIewHOlder.mTvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				vIewHOlder.mTvRefreshTime = (TextView) convertView
						.findViewById(R.id.tv_refreshTime);
				vIewHOlder.mTvPosition = (TextView) convertView
						.findViewById(R.id.tv_position);
				vIewHOlder.mTvSalary = (TextView) convertView
						.findViewById(R.id.tv_salary);
				vIewHOlder.mTvImage = (ImageView) convertView
						.findViewById(R.id.icon);
				vIewHOlder.mTvEducation = (TextView) convertView
						.findViewById(R.id.tv_education);
				vIewHOlder.mTvExperience = (TextView) convertView
						.findViewById(R.id.tv_experience);
				vIewHOlder.mTvPersons = (TextView) convertView
						.findViewById(R.id.tv_persons);
				vIewHOlder.mTvAddress = (TextView) convertView
						.findViewById(R.id.tv_address);
				vIewHOlder.mTvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				convertView.setTag(vIewHOlder);
			} else {
				vIewHOlder = (VIewHOlder) convertView.getTag();
			}
			// Every field is set again on each call, so a recycled row never keeps text from the
			// posting it showed before.
			TextUtil.setText(vIewHOlder.mTvTitle, values.get(position).title);
			TextUtil.setText(vIewHOlder.mTvRefreshTime,
					values.get(position).refreshTimeFormat);
			TextUtil.setText(vIewHOlder.mTvPosition,
					values.get(position).positionFormat);
			TextUtil.setText(vIewHOlder.mTvSalary,
					values.get(position).salaryFormat);
			TextUtil.setText(vIewHOlder.mTvAddress,
					values.get(position).address);
			TextUtil.setText(vIewHOlder.mTvDistance,
					values.get(position).distance);
			TextUtil.setText(vIewHOlder.mTvEducation,
					values.get(position).educationFormat);
			TextUtil.setText(vIewHOlder.mTvPersons,
					values.get(position).personsFormat);
			TextUtil.setText(vIewHOlder.mTvExperience,
					values.get(position).experienceFormat);
			// With no image the default drawable is set, which also replaces any picture left on a
			// recycled row.
			if (values.get(position).image != null) {
				loadImage(values.get(position).image, vIewHOlder.mTvImage);
			} else {
				vIewHOlder.mTvImage.setImageResource(R.drawable.item_defaut_img);
			}
			return convertView;
		}

		/**
		 * runOnUiThread runs the load at once on the UI thread and posts it otherwise; Picasso
		 * fetches the URL from Images.zoomToW200 and shows the default drawable until it loads.
		 */
		private void loadImage(final String imageUrl, final ImageView imageView) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Picasso.with(activity).load(Images.zoomToW200(imageUrl))
							.placeholder(R.drawable.item_defaut_img)
							.into(imageView);
				}
			});
		}

		/**
		 * Caches a row's child views so rebinding needs no lookups.
		 */
		class VIewHOlder {
			TextView mTvTitle;
			TextView mTvRefreshTime;
			TextView mTvPosition;
			TextView mTvSalary;
			ImageView mTvImage;
			TextView mTvEducation;
			TextView mTvExperience;
			TextView mTvPersons;
			TextView mTvAddress;
			TextView mTvDistance;

		}
	}
}
