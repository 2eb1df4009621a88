/*
 * Shows the user's saved favorites as a paged list inside a pull-to-refresh scroll view. onCreate
 * builds the views and calls loadList, which fetches page 1 and replaces the rows. Pulling up or
 * tapping the load-more label calls appendList, which fetches the next page and appends it. Both
 * requests share page and totalpages with judgePage, and both share mDatas with the inner adapter
 * as one list object. Each response is parsed off the UI thread, and the list is then changed
 * through runOnUiThread.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.cylarel.gch.adapter.TagGridAdapter;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.storage.entity.code.CodeItem;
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

public class MyFavoritesProjectActivity extends Activity {

	/**
	 * Pull-down reloads the list from page 1, and pull-up loads the next page.
	 */
	private PullToRefreshScrollView scrollView;
	private XListView lstMyHistoryProject;
	private TextView tv_history_project;
	private TextView no_data_tv;
	private MyHistoryProjectListAdapter adapter;
	/**
	 * Number of the last page loaded. It starts at 0, judgePage sets it from each first-page
	 * response, and appendList raises it by one per request.
	 */
	private int page = 0;

	/**
	 * Shared with the adapter by reference, so it must only be changed on the UI thread and
	 * followed by notifyDataSetChanged.
	 */
	private List<BuildingEntity> mDatas;

	/**
	 * Does nothing once page has reached totalpages. For example, with page 1 and totalpages 3, it
	 * requests page 2. A second call before the reply arrives would request page 3.
	 */
	private void appendList() {
		if (page < totalpages) {
			CommonUtil.showProgressDialog(MyFavoritesProjectActivity.this);
			// The counter is raised before the request is sent, so the page number passed below is
			// the one being fetched.
			page++;
			AndroidBackend.instannce.myFavorites(new TaskCallback() {
				@Override
				public void success(Object message) {
					Map<String, Object> result = (Map<String, Object>) message;
					if (!sanity(result)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommonUtil.dismissProgressDialog();
							}
						});
						return;
					}
					Gson gson = new Gson();
					JSONObject jsonData;
					try {
						// The map is wrapped as JSON so that "data" can be read back as a string
						// and parsed again into its own object.
						jsonData = new JSONObject(result);
						JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
						PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
						}.getType());
						// Refreshes the page count from each response, so a change on the server
						// is picked up while appending.
						MyFavoritesProjectActivity.this.totalpages = pager.pages;
						final List<BuildingEntity> tempdata = gson.fromJson(jsonData1.getString("favorites"), new TypeToken<List<BuildingEntity>>() {
						}.getType());
						// mDatas is the same list object the adapter holds, so appending on the UI
						// thread below and notifying is enough to show the new rows.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDatas.addAll(tempdata);
								if (adapter == null) {
									adapter = new MyHistoryProjectListAdapter(MyFavoritesProjectActivity.this, mDatas);
									lstMyHistoryProject.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
						});
						CommonUtil.dismissProgressDialog();
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtil.dismissProgressDialog();
					}

				}

				@Override
				public void fail(Object message) {
					Log.e("my_history", "" + message);
					CommonUtil.dismissProgressDialog();
				}
			}, "B", page, SplashActivity.mLongitude, SplashActivity.mLatitude);
		}

	}

	/**
	 * Total page count reported by the server. It stays 0 until the first response, so appendList
	 * does nothing before loadList succeeds.
	 */
	int totalpages;

	/**
	 * Reloads from page 1. The current rows are replaced by the first page when the response
	 * arrives.
	 */
	private void loadList() {
		CommonUtil.showProgressDialog(MyFavoritesProjectActivity.this);
		AndroidBackend.instannce.myFavorites(new TaskCallback() {
			@Override
			public void success(Object message) {
				// Kept final because the UI-thread runnable below reads "data" from it again for
				// judgePage.
				final Map<String, Object> result = (Map<String, Object>) message;
				if (!sanity(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
						}
					});
					return;
				}
				Gson gson = new Gson();
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(result);
					JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
					PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>() {
					}.getType());
					MyFavoritesProjectActivity.this.totalpages = pager.pages;
					final List<BuildingEntity> tempdata = gson.fromJson(jsonData1.getString("favorites"), new TypeToken<List<BuildingEntity>>() {
					}.getType());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing before adding makes a pull-down reload replace the rows
							// instead of duplicating them.
							mDatas.clear();
							mDatas.addAll(tempdata);
							// Sets page and totalpages from the raw response map, which also
							// decides whether the load-more label is shown.
							judgePage((Map<String, Object>) result.get("data"));
							if (adapter == null) {
								adapter = new MyHistoryProjectListAdapter(MyFavoritesProjectActivity.this, mDatas);
								lstMyHistoryProject.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							// Show the list when there are favorites, otherwise the empty-state tip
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
					e.printStackTrace();
					CommonUtil.dismissProgressDialog();
				}

			}

			@Override
			public void fail(Object message) {
				Log.e("my_history", "" + message);
				CommonUtil.dismissProgressDialog();
			}
		}, "B", 1, SplashActivity.mLongitude, SplashActivity.mLatitude);
	}

	/**
	 * Accepts a response only when it has a "data" entry that is itself a map. Null results, a
	 * missing entry, or any other type such as a string are rejected, so the callers only close
	 * the progress dialog and keep the current rows.
	 */
	private boolean sanity(Map<String, Object> result) {
		if (result == null)
			return false;
		if (result.get("data") == null)
			return false;
		if (!(result.get("data") instanceof Map<?, ?>))
			return false;
		return true;
	}

	/**
	 * Must run before loadList, because it creates mDatas and caches the views that the response
	 * handlers use.
	 */
	private void initViews() {
		lstMyHistoryProject = (XListView) findViewById(R.id.lst_my_history_project);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_project);
		tv_history_project = (TextView) findViewById(R.id.tv_history_project);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		// The empty-state text is set here once, not on each load.
		no_data_tv.setText(getString(R.string.no_save_data));
		mDatas = new ArrayList<BuildingEntity>();
		tv_history_project.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendList();
				// The refresh indicator is closed right after the request starts, not when the
				// response arrives.
				scrollView.onRefreshComplete();
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadList();
				scrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				appendList();
				scrollView.onRefreshComplete();
			}
		});
		lstMyHistoryProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyFavoritesProjectActivity.this, ProjectDetailActivity.class);
				// The position indexes mDatas directly, which works because the list rows map one
				// to one onto mDatas.
				intent.putExtra("id", mDatas.get(position).entityId.toString());
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void judgePage(Map<String, Object> data) {
		Map<String, Object> pager = (Map<String, Object>) data.get("pager");
		totalpages = Integer.parseInt(pager.get("pages") + "");
		page = Integer.parseInt(pager.get("currentPage") + "");
		if (page < totalpages) {
			tv_history_project.setVisibility(View.VISIBLE);
			tv_history_project.setText(getString(R.string.click_load_more));
		} else {
			tv_history_project.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history_project);
		// Views and the list must exist before the first response can be applied.
		initViews();
		loadList();
	}

	/**
	 * Binds favorites to rows of the list_order layout, reading from the same list object the
	 * activity fills.
	 */
	public class MyHistoryProjectListAdapter extends BaseAdapter {
		private Activity activity;
		private List<BuildingEntity> mDatas;

		private LayoutInflater inflater;

		public MyHistoryProjectListAdapter(Activity activity, List<BuildingEntity> mDatas) {
			super();
			// The list is kept by reference, not copied, so the activity's changes show after
			// notifyDataSetChanged.
			this.mDatas = mDatas;
			this.activity = activity;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows look up their child views once and keep them in a ViewHolder. Recycled rows
			// get them back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_order, null);
				viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
				viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.mTvArea = (TextView) convertView.findViewById(R.id.tv_area);
				viewHolder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.mTvDeveloper = (TextView) convertView.findViewById(R.id.tv_developer);
				viewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.mTvStructure = (TextView) convertView.findViewById(R.id.tv_structure);
				viewHolder.gridTagsView = (RecyclerView) convertView.findViewById(R.id.grid_view_tag);
				viewHolder.gridTagsView.setHasFixedSize(true);
				// Tags are laid out four to a row.
				RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 4);
				viewHolder.gridTagsView.setLayoutManager(layoutManager);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BuildingEntity entity = mDatas.get(position);
			TextUtil.setText(viewHolder.mTvName, entity.name);
			TextUtil.setText(viewHolder.mTvDate, entity.startDateFormat + "-", entity.endDateFormat);
			TextUtil.setText(viewHolder.mTvArea, entity.areaFormat);
			TextUtil.setText(viewHolder.mTvDeveloper, entity.developer);
			TextUtil.setText(viewHolder.mTvStructure, entity.structureFormat);
			TextUtil.setText(viewHolder.mTvAddress, entity.address);
			TextUtil.setText(viewHolder.mTvDistance, entity.distance);
			// A new tag adapter is made on each bind, so a recycled row never shows the previous
			// entity's tags. Its click listener does nothing.
			if (entity.tags != null) {
				TagGridAdapter mAdapter=new TagGridAdapter(activity, entity.tags, true);
				mAdapter.setOnClickItemListener(new TagGridAdapter.OnClickItemListener() {
					
					@Override
					public void onClick(int position, CodeItem codeItem) {
					}
				});
				viewHolder.gridTagsView.setAdapter(mAdapter);
				viewHolder.gridTagsView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.gridTagsView.setVisibility(View.GONE);
			}
			if (entity.image != null) {
				// Loads a resized copy of the image, with the default image shown until it
				// arrives.
				Picasso.with(activity).load(Images.zoomToW200(entity.image)).placeholder(R.drawable.item_defaut_img).into(viewHolder.mTvImage);
			} else {
				// Cancelling the pending load stops an image requested for an earlier row from
				// landing in this recycled view.
				Picasso.with(activity).cancelRequest(viewHolder.mTvImage);
				viewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
			}
			return convertView;
		}

		/**
		 * Holds the child views of one row so that rebinding skips findViewById.
		 */
		class ViewHolder {
			TextView mTvDate;
			TextView mTvName;
			TextView mTvArea;
			ImageView mTvImage;
			TextView mTvDeveloper;
			TextView mTvAddress;
			TextView mTvDistance;
			TextView mTvStructure;
			RecyclerView gridTagsView;
		}

	}

}
