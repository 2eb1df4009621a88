/*
 * Shows the user's saved job postings as a paged list and lets them open any one in
 * ProjectPersonDetailActivity. onCreate binds the views, then loadList fetches page 1 through
 * AndroidBackend.myFavorites, and appendList fetches each next page when the "load more" text is
 * tapped or the list is pulled up. Both callbacks turn the response's data entry into a PagerDto
 * and a list of LabourEntity, append the entries to listData and refresh the adapter on the UI
 * thread. The fields page and totalpages track paging across these calls, and the load-more text
 * is shown only while pages remain.
 */
package com.cylarel.gch;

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
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.LabourEntity;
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
 * 收藏的招工信息界面：
 * 从后台分页获取收藏的招工列表，并将招工信息设置到列表中
 */
public class MyFavoritesRecruitmentActivity extends Activity {

	/**
	 * The same list object is handed to the adapter, so adding to it and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<LabourEntity> listData;
	private XListView lstMyHistoryRecruitment;
	private PullToRefreshScrollView scrollView;
	/**暂无数据的提示文字*/
	private TextView no_data_tv;
	/**点击加载更多*/
	private TextView tv_history_recruitment;
	private MyHistoryRecruitmentListAdapter adapter;
	/**
	 * Number of the last page requested or loaded. It starts at 0 and is reset from the server's
	 * currentPage after each full load.
	 */
	private int page = 0;
	/**
	 * Page count from the last response. While it is still 0, appendList does nothing, so
	 * load-more has no effect before the first load succeeds.
	 */
	int totalpages;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history_recruitment);
		initViews();
		// initViews must run first, because loadList clears listData and uses the views that
		// initViews creates.
		loadList();
	}

	/**
	 * Accepts a response only if its data entry is a Map, so the parsing below never starts on a
	 * missing or malformed body.
	 */
	private boolean sanity(Map<String, Object> result){
		return result != null &&
				result.get("data") != null &&
				result.get("data") instanceof Map;
	}

	/**
	 * Loads the page after the current one and appends it. Example: if page is 1 and totalpages is
	 * 3, the request asks for page 2; if page already equals totalpages, nothing happens.
	 */
	private void appendList(){
		if(page < totalpages){
			CommonUtil.showProgressDialog(this);
			// The counter moves forward before the request, so the request carries the new page
			// number. Every failure path below moves it back so the same page can be retried.
			page++;
			AndroidBackend.instannce.myFavorites(new TaskCallback() {

				@Override
				public void success(Object message) {
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>) message;
					if(sanity(result)){
						Gson gson = new Gson();
						try {
							// Wraps the result map as JSON, then reads its data entry as a string
							// and parses it again to get the pager and favorites fields.
							JSONObject jsonData = new JSONObject(result);
							JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
							PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>(){
							}.getType());
							// Taken from each response, so the page count can change between
							// calls.
							totalpages = pager.pages;

							List<LabourEntity> tempdata = gson.fromJson(jsonData1.getString("favorites"), new TypeToken<List<LabourEntity>>(){
							}.getType());

							listData.addAll(tempdata);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if(adapter == null){
										adapter = new MyHistoryRecruitmentListAdapter(MyFavoritesRecruitmentActivity.this, listData);
										lstMyHistoryRecruitment.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
									// Once the last page has arrived, for example page 3 of 3, the
									// load-more text is hidden.
									if(page >= totalpages){
										tv_history_recruitment.setVisibility(View.GONE);
									}
								}
							});
							CommonUtil.dismissProgressDialog();
						} catch (JSONException e1) {
							e1.printStackTrace();
							// A parse failure undoes the increment, so the next tap asks for the
							// same page again.
							page--;
							CommonUtil.dismissProgressDialog();
						}

					}else{
						page--;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonUtil.dismissProgressDialog();
							}
						});
					}
				}
				
				@Override
				public void fail(Object message) {
					Log.e("my_history", message + "");
					// A failed request also undoes the increment.
					page--;
					CommonUtil.dismissProgressDialog();
				}
			}, "L", page,SplashActivity.mLongitude ,SplashActivity.mLatitude);
		}
	}

	/**
	 * Reloads the list from page 1 and replaces everything shown. It is used on first display and
	 * when the list is pulled down.
	 */
	private void loadList(){
		CommonUtil.showProgressDialog(this);
		// Old rows are removed before the request, so a refresh never shows duplicates. The
		// adapter is notified at once, so the emptied list is drawn.
		listData.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		// This request always asks for page 1. The page field itself is set later by judgePage
		// from the server's currentPage.
		AndroidBackend.instannce.myFavorites(new TaskCallback() {

			@Override
			public void success(Object message) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> result = (Map<String, Object>) message;
				if(sanity(result)){
					Gson gson = new Gson();
					try {
						JSONObject jsonData = new JSONObject(result);
						JSONObject jsonData1 = new JSONObject(jsonData.getString("data"));
						PagerDto pager = gson.fromJson(jsonData1.getString("pager"), new TypeToken<PagerDto>(){
						}.getType());
						totalpages = pager.pages;

						List<LabourEntity> tempdata = gson.fromJson(jsonData1.getString("favorites"), new TypeToken<List<LabourEntity>>() {
						}.getType());

						listData.addAll(tempdata);
						runOnUiThread(new Runnable() {

							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								// Syncs page and totalpages from the raw pager map before the
								// adapter is built. After that, the scroll view is shown if there
								// are rows, and the "no data" tip is shown otherwise.
								judgePage((Map<String, Object>)result.get("data"));
								if(adapter == null){
									adapter = new MyHistoryRecruitmentListAdapter(MyFavoritesRecruitmentActivity.this, listData);
									lstMyHistoryRecruitment.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
								//判断是否显示此页面的scrollView
								if (adapter.getCount() > 0) {
									scrollView.setVisibility(View.VISIBLE);
									//暂无数据的显示
									findViewById(R.id.layout_tip).setVisibility(View.GONE);
								} else {
									scrollView.setVisibility(View.GONE);
									findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
								}
							}
						});
						// The progress dialog is closed whether or not parsing succeeds, and the
						// catch block does the same.
						CommonUtil.dismissProgressDialog();
					} catch (JSONException e1) {
						e1.printStackTrace();
						CommonUtil.dismissProgressDialog();
					}

				}else{
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
						}
					});
				}
			}
			
			@Override
			public void fail(Object message) {
				Log.e("my_history", message + "");
				CommonUtil.dismissProgressDialog();
			}
		}, "L", 1,SplashActivity.mLongitude ,SplashActivity.mLatitude);
	}

	/**
	 * Reads pages and currentPage from the pager map and shows the load-more text only while
	 * currentPage is below pages. Example: pages 3 and currentPage 1 show it; pages 1 and
	 * currentPage 1 hide it.
	 */
	@SuppressWarnings("unchecked")
	public void judgePage(Map<String, Object> data) {
			Map<String, Object> pager = (Map<String, Object>) data.get("pager");
			// Each value is joined to an empty string and then parsed, so the conversion relies on
			// that value's string form being a plain integer.
			totalpages = Integer.parseInt(pager.get("pages") + "");
			page = Integer.parseInt(pager.get("currentPage") + "");
			if (page < totalpages) {
				tv_history_recruitment.setVisibility(View.VISIBLE);
				tv_history_recruitment.setText(getString(R.string.click_load_more));
			} else {
				tv_history_recruitment.setVisibility(View.GONE);
			}
	}

	private void initViews() {
		// The list is created here, not where the field is declared, so it must exist before
		// loadList runs.
		listData = new ArrayList<LabourEntity>();
		lstMyHistoryRecruitment = (XListView) findViewById(R.id.lst_my_history_recruitment);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scolv_history_recruitment);
		tv_history_recruitment = (TextView) findViewById(R.id.tv_history_recruitment);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.no_save_data));
		// Tapping the load-more text fetches the next page.
		tv_history_recruitment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appendList();
				// The refresh indicator is closed right after the request starts, not when data
				// arrives. The progress dialog shows the loading state instead.
				scrollView.onRefreshComplete();
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling down reloads from page 1, and pulling up appends the next page, the same
				// as tapping load-more.
				loadList();
				scrollView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				appendList();
				scrollView.onRefreshComplete();
			}
		});
		lstMyHistoryRecruitment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyFavoritesRecruitmentActivity.this, ProjectPersonDetailActivity.class);
				// The list position is used directly as the index into listData. The entry's
				// entityId is sent to the detail screen as the "id" extra, as a string.
				intent.putExtra("id", listData.get(position).entityId.toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Binds each LabourEntity to a row of the list_person layout. It reads from the list it was
	 * given, so it always shows listData as it is now.
	 */
	class MyHistoryRecruitmentListAdapter extends BaseAdapter {
		private List<LabourEntity> values;
		private LayoutInflater inflater;
		private Activity activity;
		
		public MyHistoryRecruitmentListAdapter(Activity hostActivity, List<LabourEntity> values) {
			super();
			this.values = values;
			activity = hostActivity;
			inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Rows have no stable ids, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vIewHolder = null;
			// A new row is inflated and its child views are looked up only once. Recycled rows get
			// their views back from the holder stored in the tag.
			if(convertView == null){
				vIewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_person, null);
				vIewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				vIewHolder.mTvRefreshTime = (TextView) convertView.findViewById(R.id.tv_refreshTime);
				vIewHolder.mTvPosition = (TextView) convertView.findViewById(R.id.tv_position);
				vIewHolder.mTvStandard = (TextView) convertView.findViewById(R.id.tv_standard);
				vIewHolder.mTvImage = (ImageView) convertView.findViewById(R.id.icon);
				vIewHolder.mTvGroupType = (TextView) convertView.findViewById(R.id.tv_groupType);
				vIewHolder.mTvAlaryPaid = (TextView) convertView.findViewById(R.id.tv_alaryPaid);
				vIewHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				vIewHolder.mTvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
				convertView.setTag(vIewHolder);
			}else{
				vIewHolder = (ViewHolder) convertView.getTag();
			}
			LabourEntity entity = values.get(position);
			
			TextUtil.setText(vIewHolder.mTvTitle, entity.labourTitle);
			TextUtil.setText(vIewHolder.mTvRefreshTime, entity.refreshTimeFormat);
			TextUtil.setText(vIewHolder.mTvPosition, entity.positionFormat);
			TextUtil.setText(vIewHolder.mTvStandard, entity.standardFormat);
			TextUtil.setText(vIewHolder.mTvAddress, entity.address);
			TextUtil.setText(vIewHolder.mTvDistance, entity.distance);
			TextUtil.setText(vIewHolder.mTvGroupType, entity.groupTypeFormat);
			TextUtil.setText(vIewHolder.mTvAlaryPaid, entity.salaryPaidFormat);
			// Rows without a building image get the default drawable. Without this, a recycled row
			// could keep the previous entry's picture.
			if(entity.buildingImage != null){
				loadImage(entity.buildingImage, vIewHolder.mTvImage);
			}else{
				vIewHolder.mTvImage.setImageResource(R.drawable.item_defaut_img);
			}
			
			return convertView;
		}
		
		/**
		 * Loads a 200-wide version of the image URL into the row with Picasso, showing the default
		 * drawable until it arrives. The load is posted to the host activity's UI thread.
		 */
		private void loadImage(final String images, final ImageView imageView){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Picasso.with(activity)
							.load(Images.zoomToW200(images))
							.placeholder(R.drawable.item_defaut_img)
							.into(imageView);
				}
			});
		}
		
		/**
		 * Caches a row's child views so that getView does not search for them again when the row
		 * is reused.
		 */
		class ViewHolder{
			TextView mTvTitle;
			TextView mTvRefreshTime;
			TextView mTvPosition;
			TextView mTvStandard;
			ImageView mTvImage;
			TextView mTvAddress;
			TextView mTvGroupType;
			TextView mTvAlaryPaid;
			TextView mTvDistance;
		}
		
	}

}
