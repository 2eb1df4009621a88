/*
 * Shows a paged, pull-to-refresh list of second-hand items, filtered by four tabs: category,
 * new-level, region and distance. Every filter lives in the shared searchVO; each change sets page
 * 1 and calls getListData, which queries the service on a new thread and posts fillListData back
 * to the UI thread. Tabs 0, 1 and 3 open the single-list popup mPop, and tab 2 opens mPop2, where
 * a province/city tree feeds a district grid loaded by refeshChildData. onCreate's order matters:
 * bannerView exists before initData attaches it, and initPop2 creates the container and district
 * list that initSideMenu uses.
 */
package com.cylarel.gch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.adapter.ChildCategoryAdapter;
import com.cylarel.gch.adapter.ProvenceCityExpandAdapter;
import com.cylarel.gch.adapter.SecondHandListAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.secondHand.SecondHandWraper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.AdapterCallback2;
import com.cylarel.gch.entity.SecondHandEntity;
import com.cylarel.gch.entity.SecondHandSearchVO;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.SecondHand.SecondHandService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener for the title and tab views, and as the delegate of the BGA
 * refresh layout for pull-down refresh and load-more.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class SecondHandTabActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

	/*************************** component ****************************/

	private TextView mTvAddess;
	private TextView mTvTip;
	private RecyclerView listView;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ListView mCategaryListView;
	private GridView sideListView;
	private View sideMenu;
	private RelativeLayout contairLayout;
	public RelativeLayout mLayoutParent;

	/*************************** tool ****************************/

	private DisplayMetrics dm;
	private PopupWindow mPop = null; // popup window
	private View mPopView = null; // popup view
	private SelectChildrenAdapter mCategaryAdapter; // adapter
	/**
	 * Tab type of the last mPop opening, -1 before any, so tapping the same tab twice closes the
	 * popup.
	 */
	private int mLastType = -1;
	private SecondHandService service = new SecondHandService(); // service
	private SecondHandSearchVO searchVO = new SecondHandSearchVO();
	private SecondHandListAdapter adapter;
	/**
	 * Replaced by the first page of each response and appended to for later pages; handed to the
	 * adapter by fillListData.
	 */
	private List<SecondHandEntity> listData = new ArrayList<SecondHandEntity>();
	/**
	 * Starts at currentPage 1 and pages 0, so load-more asks for nothing until a response has set
	 * the real page count.
	 */
	private PagerDto pager = new PagerDto();
	private Timer mTimer;
	/**
	 * Created along with the activity on the UI thread, so runnables posted from the worker thread
	 * in getListData run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Keeps searchVO.section while a request is running, because getListData may blank that field
	 * for the request.
	 */
	String original_district = "";
	private View bannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_hand_tabs);

		initDisplayMetrics();
		bindControler();
		initPull();
		initPop();
		initData();
		initPop2();
		initSideMenu();
		// Without a known location no request is made here, and the list stays empty until a
		// refresh or a filter change.
		if (!SplashActivity.mIsLocated) {
			Log.d("mIsLocated", "SplashActivity.mIsLocated" + SplashActivity.mIsLocated);
		} else {
			searchVO.latitude = SplashActivity.mLatitude;
			searchVO.longitude = SplashActivity.mLongitude;
			getListData();
		}
	}

	private void getListData() {
		CommonUtil.showProgressDialog(this);
		// The saved value is restored in the finally block, so the chosen district survives for
		// the next request and for the grid selection.
		original_district = searchVO.section;
		// 原有的是全城 传岀去没有值
		if(!Utils.stringIsNull(searchVO.section)&&searchVO.section.endsWith(Constants.PROVENCE_CITY_JUDGE)){
			searchVO.section="";
		}
		final SecondHandTabActivity activity = this;
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper, which is quit once the request has
				// finished.
				Looper.prepare();
				try {
					SecondHandWraper wraper = service.getInfo(searchVO);
					if (wraper != null) {
						pager = wraper.pager;
						// Page 1 replaces the list and later pages add to it, so load-more keeps
						// earlier rows while refresh starts over.
						if (pager.currentPage > 1) {
							listData.addAll(wraper.goodss);
						} else {
							listData = wraper.goodss;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								fillListData();
							}
						});
					}
				} catch (BusinessException e) {
					// A failed request leaves listData and the adapter as they were; only a toast
					// is shown.
					CommonUtil.showNetIconToast(activity, e.message);
				} finally {
					// 初始化接口之前 全城没有value值，这里赋值回去
					searchVO.section=original_district;
					// Runs whether the request worked or not, so the progress dialog and both
					// refresh indicators always end.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							mRefreshLayout.endLoadingMore();
							mRefreshLayout.endRefreshing();
						}
					});
					// This looper is quit, so the thread ends after the request has finished.
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(run).start();
	}

	/**
	 * Runs on the UI thread after a successful response; the tip view in the header shows only
	 * when the result is empty.
	 */
	private void fillListData() {
		adapter.changeData(listData);
		CommonUtil.dismissProgressDialog();
		mRefreshLayout.endRefreshing();
		if (listData.size() > 0) {
			mTvTip.setVisibility(View.GONE);
		} else {
			mTvTip.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {

		// The adapter must exist before the banner view is set as its header, which is why
		// bindControler inflates bannerView first.
		ComponentsManager.getComponentManager().pushComponent(this);
		adapter = new SecondHandListAdapter(this);
		adapter.setHeaderView(bannerView);
		adapter.setOnClickItemListener(new SecondHandListAdapter.OnClickItemListener() {
			@Override
			public void onClick(int position, SecondHandEntity entity) {
				Intent intent = new Intent(SecondHandTabActivity.this, ProjectSecondHandDetailActivity.class);
				intent.putExtra("id", entity.id.toString());
				// The request code 4129 is matched in onActivityResult to decide whether the list
				// is reloaded.
				startActivityForResult(intent, 4129);
			}
		});
		listView.setAdapter(adapter);
		// Paging starts on page 1 with an unknown page count; onBGARefreshLayoutBeginLoadingMore
		// reads these values.
		pager.currentPage = 1;
		pager.pages = 0;
		searchVO.page = 1;
	}

	private void initDisplayMetrics() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private List<Province> dataCategory;
	private ChildCategoryAdapter childAdapter;

	private void bindControler() {
		((Button) findViewById(R.id.tv_index_title)).setText("二手交易");
		findViewById(R.id.btn_index_title_right).setOnClickListener(this);
		findViewById(R.id.rl_title_left).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_title_left).setOnClickListener(this);

		listView = (RecyclerView) findViewById(R.id.main_list);
		// 使用此方法提高RecyclerView的性能
		listView.setHasFixedSize(true);
		// 指定LayoutManager
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(layoutManager);
		
		// Inflated once and used as the list adapter's header; it holds the location row, the
		// address text and the empty-list tip.
		bannerView = getLayoutInflater().inflate(R.layout.activity_common_head_new, null);
		bannerView.findViewById(R.id.location_ll).setOnClickListener(this);
		mTvAddess = (TextView) bannerView.findViewById(R.id.tv_address);
		mTvTip = (TextView) bannerView.findViewById(R.id.tv_tip);
		
		// The four arrays share the same index order as the tabs: 0 category, 1 new-level, 2
		// region, 3 distance.
		tv_line = new TextView[4];
		tv_line[0] = (TextView) findViewById(R.id.tv_line0);
		tv_line[1] = (TextView) findViewById(R.id.tv_line1);
		tv_line[2] = (TextView) findViewById(R.id.tv_line2);
		tv_line[3] = (TextView) findViewById(R.id.tv_line3);
		tv_l = new TextView[4];
		tv_l[0] = (TextView) findViewById(R.id.tv_l0);
		tv_l[1] = (TextView) findViewById(R.id.tv_l1);
		tv_l[2] = (TextView) findViewById(R.id.tv_l2);
		tv_l[3] = (TextView) findViewById(R.id.tv_l3);

		triangle = new ImageView[4];
		triangle[0] = (ImageView) findViewById(R.id.triangle0);
		triangle[1] = (ImageView) findViewById(R.id.triangle1);
		triangle[2] = (ImageView) findViewById(R.id.triangle2);
		triangle[3] = (ImageView) findViewById(R.id.triangle3);

		mTabTexts = new TextView[4];
		mTabTexts[0] = (TextView) findViewById(R.id.product_unsend_textView);
		mTabTexts[1] = (TextView) findViewById(R.id.product_send_textView);
		mTabTexts[2] = (TextView) findViewById(R.id.product_receive_textView);
		mTabTexts[3] = (TextView) findViewById(R.id.product_finished_textView);
		findViewById(R.id.product_unsend_layout).setOnClickListener(this);
		findViewById(R.id.product_send_layout).setOnClickListener(this);
		findViewById(R.id.product_receive_layout).setOnClickListener(this);
		findViewById(R.id.product_finished_layout).setOnClickListener(this);

		// Tab 0 is first set to the plain look, then changeTabType(0) gives it the highlighted
		// look.
		mTabTexts[0].setTextColor(getResources().getColor(R.color.black2));
		triangle[0].setImageResource(R.drawable.icon_triangle);
		tv_line[0].setVisibility(View.GONE);
		tv_l[0].setVisibility(View.VISIBLE);
		changeTabType(0);
		// 区域
		dataCategory = Province.values();

		// Province and city codes saved under these keys preset the region filter, so the region
		// popup opens on them.
		SharedPreferences mSharedPreferences = this.getSharedPreferences("SHARED_PREFERENCES_NAME_USER", MODE_PRIVATE);
		if (!Utils.stringIsNull(mSharedPreferences.getString("tempprovence", "").toString())) {
			searchVO.province = mSharedPreferences.getString("tempprovence", "").toString();
		}
		if (!Utils.stringIsNull(mSharedPreferences.getString("tempcity", "").toString())) {
			searchVO.region = mSharedPreferences.getString("tempcity", "").toString();
		}
	}

	private BGARefreshLayout mRefreshLayout;

	private void initPull() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		mRefreshLayout.setDelegate(this);
		// 为了增加下拉刷新头部和加载更多的通用性，提供了以下可选配置选项
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("努力加载中...");
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mPullRefreshScrollView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 4129 and 4131 from the detail screen reload the list with the current
		// filters, and 4130 leaves it as is.
		if ((requestCode == 4129) && (resultCode == 4129)) {
			getListData();
		} else if ((requestCode == 4129) && (resultCode == 4130)) {
		} else if ((requestCode == 4129) && (resultCode == 4131)) {
			getListData();
		}
	}

	private TextView[] mTabTexts;

	@Override
	public void onClick(View v) {
		Log.d("onClick", "onClick");
		switch (v.getId()) {
		case R.id.btn_index_title_right:
			if (!CommonUtil.isFastDoubleClick()) {
				// A non-empty stored token opens the posting screen; otherwise the user is sent to
				// login.
				if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
					Intent intent = new Intent(this, SecondHandActivity.class);
					this.startActivity(intent);
				} else {
					CommonUtil.changeActivity(this, LoginActivity.class, "tag");
				}
			}
			break;
		case R.id.rl_title_left:
			finish();
			break;
		case R.id.product_unsend_layout:
			setPopVisibility(0);
			changeTabType(0);
			break;
		// The region tab uses the no-argument overload, which works with mPop2 instead of mPop.
		case R.id.product_receive_layout:
			setPopVisibility();
			changeTabType(2);
			break;
		case R.id.product_finished_layout:
			setPopVisibility(3);
			changeTabType(3);
			break;
		case R.id.product_send_layout:
			setPopVisibility(1);
			changeTabType(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Used for tabs 0, 1 and 3. It always closes mPop2, and closes mPop only when the same tab is
	 * tapped again. For example, tapping tab 1 twice shows, then hides the list, while tapping tab
	 * 1 and then tab 3 fills the same popup again with distance items.
	 */
	private void setPopVisibility(int type) {
		if (mPop2.isShowing()) {
			mPop2.dismiss();
		}
		if (mPop.isShowing()) {
			if (mLastType == type) {
				mPop.dismiss();
			} else {
				showLocation(type);
			}
		} else {

			showLocation(type);
		}
		mLastType = type;

	}

	/**
	 * Toggles mPop2 after closing mPop. On opening, it finds the saved province's position in
	 * dataCategory and the saved city's position among its cities, using -1 when either is unset
	 * or not found, so that the adapter can mark the current choice.
	 */
	private void setPopVisibility() {
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
		if (mPop2.isShowing()) {
			mPop2.dismiss();
		} else {

			int group_index = -1;
			if (dataCategory.size() > 0 && !Utils.stringIsNull(searchVO.province)) {
				for (int i = 0; i < dataCategory.size(); i++) {
					if (searchVO.province.equals(dataCategory.get(i).realmGet$code())) {
						group_index = i;
						break;
					}
				}

			}
			int child_index = -1;
			if (group_index >= 0 && dataCategory.get(group_index).realmGet$cities() != null && dataCategory.get(group_index).realmGet$cities().size() > 0) {
				if (!Utils.stringIsNull(searchVO.region)) {
					for (int j = 0; j < dataCategory.get(group_index).realmGet$cities().size(); j++) {
						if (searchVO.region.equals(dataCategory.get(group_index).realmGet$cities().get(j).realmGet$code())) {
							child_index = j;
							break;
						}
					}

				}
			}
			// Refreshes the district grid with whatever list was last loaded, marking the saved
			// section.
			childAdapter.refeshData(childCategory, searchVO.section, 0);
			choosedapter.changeData(group_index, child_index);
			if (group_index >= 0) {
				// Collapsing and then expanding the saved province shows its cities open when the
				// popup appears.
				lvCategory.collapseGroup(group_index);
				lvCategory.expandGroup(group_index);
			}
			mPop2.showAsDropDown(findViewById(R.id.product_type_layout));
		}
	}

	/**
	 * Only the tab at index changes its label. Choosing "不限" on tab 0, 1 or 3 restores the default
	 * title and clears that filter, and any other name becomes the label. Either way, the search
	 * restarts from page 1.
	 */
	private void changeType(int index, String name) {
		for (int i = 0; i < mTabTexts.length; i++) {
			if (i == index) {
				if (i == 0 && name.equals("不限")) {
					mTabTexts[i].setText("物品分类");
					searchVO.category = null;
				} else if (i == 1 && name.equals("不限")) {
					searchVO.newLevel = null;
					mTabTexts[i].setText("新旧程序");
				} else if (i == 3 && name.equals("不限")) {
					mTabTexts[i].setText("距离");
					searchVO.distance = null;
				} else {
					mTabTexts[i].setText(name);
				}
			}
		}
		searchVO.page = 1;
		// Setting the adapter again before the request makes the list start from its first row.
		listView.setAdapter(adapter);
		getListData();

	}

	/**
	 * Highlights the tab at index and resets the rest; an index of -1 matches none, so every tab
	 * returns to the plain look when a popup closes.
	 */
	private void changeTabType(int index) {
		for (int i = 0; i < mTabTexts.length; i++) {
			if (i == index) {
				mTabTexts[i].setTextColor(getResources().getColor(R.color.actionBarBackgroundColor));
				triangle[i].setImageResource(R.drawable.triangle_blue);
				tv_line[i].setVisibility(View.VISIBLE);
				tv_l[i].setVisibility(View.GONE);
			} else {
				mTabTexts[i].setTextColor(getResources().getColor(R.color.black2));
				triangle[i].setImageResource(R.drawable.icon_triangle);
				tv_line[i].setVisibility(View.GONE);
				tv_l[i].setVisibility(View.VISIBLE);
			}
		}

	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initPop() {
		mPopView = LayoutInflater.from(this).inflate(R.layout.pop_choose, null);
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPop != null) {
					changeTabType(-1);
					mPop.dismiss();
				}
			}
		});
		mPop = new PopupWindow(mPopView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The popup doesn't take focus, so the touch interceptor below is what detects
		// ACTION_OUTSIDE touches.
		mPop.setFocusable(false);

		// 点击弹窗外部时关闭
		mPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = false; // 如果要拦截事件，置为true，表示消耗掉。
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					changeTabType(-1);
					mPop.dismiss();
					isConsumed = true;
				}
				return isConsumed;
			}
		});
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
		// The callback's type says which tab the list was opened for. A code equal to
		// ConstantCenter.zero clears that filter, and any other code becomes the filter value,
		// before changeType relabels the tab and reloads.
		mCategaryAdapter = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {
			@Override
			public void request(Object product, int position, int type) {
				CodeItem category = (CodeItem) product;
				if (type == 0) {
					if (!category.realmGet$code().equals(ConstantCenter.zero)) {
						searchVO.category = category.realmGet$code();
					} else {
						searchVO.category = null;
					}
				} else if (type == 1) {
					if (!category.realmGet$code().equals(ConstantCenter.zero)) {
						searchVO.newLevel = category.realmGet$code();
					} else {
						searchVO.newLevel = null;
					}
				} else if (type == 3) {
					if (!category.realmGet$code().equals(ConstantCenter.zero)) {

						searchVO.distance = category.realmGet$code();
					} else {
						searchVO.distance = null;
					}
				}
				changeType(type, category.realmGet$name());
				changeTabType(-1);
				mPop.dismiss();
			}

			@Override
			public void request(Object product, int position) {

			}
		});
		mCategaryListView.setAdapter(mCategaryAdapter);
		mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Loads the code items for tab 0, 1 or 3 and passes the current filter value so the adapter
	 * can mark it. Any other type leaves the adapter's items unchanged but still shows the popup
	 * below the tab bar.
	 */
	private void showLocation(int type) {

		if (type == 0) {
			ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
			childCategory.addAll(Code.childrenOfExtra(Code.Function.SECONDHAND_CATEGORY));
			mCategaryAdapter.changedata(childCategory, 0, searchVO.category);

		} else if (type == 1) {
			ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
			childCategory.addAll(Code.childrenOfExtra(Code.Function.SECONDHAND_NEW_LEVEL));
			mCategaryAdapter.changedata(childCategory, 1, searchVO.newLevel);
		} else if (type == 3) {
			ArrayList<CodeItem> childCategory = new ArrayList<CodeItem>();
			childCategory.addAll(Code.childrenOfExtra(Code.Function.GLOBAL_DISTANCE));
			mCategaryAdapter.changedata(childCategory, 3, searchVO.distance);
		}
		mCategaryListView.bringToFront();
		mPop.showAsDropDown(findViewById(R.id.product_type_layout));
	}

	private TextView[] tv_line;
	private TextView[] tv_l;
	private ImageView[] triangle;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (SplashActivity.mIsLocated) {
		}
	}

	@Override
	public void onBackPressed() {
		CommonUtil.disMissDisconnectPop();
		finish();
	}

	@Override
	public void onResume() {
		// Refreshes the address line from SplashActivity each time the screen returns to the
		// foreground.
		mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
		super.onResume();
	}

	private PopupWindow mPop2 = null; // popup window
	private View mPopView2 = null; // popup view

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void initPop2() {
		mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_category, null);
		mPopView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPop2 != null) {
					mPop2.dismiss();
					changeTabType(-1);
				}
			}
		});
		mPop2 = new PopupWindow(mPopView2, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPop2.setFocusable(false);

		// 点击弹窗外部时关闭
		mPop2.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean isConsumed = false; // 如果要拦截事件，置为true，表示消耗掉。
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPop2.dismiss();
					changeTabType(-1);
					isConsumed = true;
				}
				return isConsumed;
			}
		});
		mPop2.setBackgroundDrawable(new BitmapDrawable());
		// Also builds the province/city tree, the container that initSideMenu adds the district
		// grid to, and the shared childCategory list.
		initPopView(mPopView2);
	}

	private void initPopView(View view) {
		contairLayout = (RelativeLayout) view.findViewById(R.id.activity_product_category_relativeLayout);
		lvCategory = (ExpandableListView) view.findViewById(R.id.lv_product_category);
		choosedapter = new ProvenceCityExpandAdapter(dataCategory, this);
		lvCategory.setAdapter(choosedapter);
		lvCategory.setCacheColorHint(0);
		lvCategory.setGroupIndicator(null);
		lvCategory.setChildDivider(getResources().getDrawable(R.drawable.line));
		// The first province starts expanded.
		lvCategory.expandGroup(0);
		childCategory = new ArrayList<District>();
		lvCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (sideMenu.getVisibility() == View.GONE) {
				}
				choosedapter.changeData(groupPosition, childPosition);
				// Stores the chosen city and its province, then loads that city's districts as
				// "provinceCode,cityCode".
				searchVO.region = dataCategory.get(groupPosition).realmGet$cities().get(childPosition).realmGet$code();
				searchVO.province = dataCategory.get(groupPosition).realmGet$code();
				refeshChildData(0, dataCategory.get(groupPosition).realmGet$code() + "," + dataCategory.get(groupPosition).realmGet$cities().get(childPosition).realmGet$code());
				// Returning true marks the child click as handled.
				return true;
			}
		});
		lvCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false keeps the list's own expand and collapse behaviour for the
				// group.
				childAdapter.refeshData(childCategory, searchVO.section, 0);
				return false;
			}
		});

	}

	private ExpandableListView lvCategory;
	private ProvenceCityExpandAdapter choosedapter = null;

	@SuppressLint("InflateParams")
	private void initSideMenu() {
		sideMenu = LayoutInflater.from(this).inflate(R.layout.child_category_layout, null);
		sideListView = (GridView) sideMenu.findViewById(R.id.grid);
		// add to the popup's container layout
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// The grid starts 165dp from the left so the province/city tree stays visible beside it.
		lp.setMargins(CommonUtil.dip2px(this, 165), 0, 0, 0);
		contairLayout.addView(sideMenu, lp);
		sideMenu.setVisibility(View.GONE);
		childAdapter = new ChildCategoryAdapter(this, childCategory, new AdapterCallback2() {
			@Override
			public void request(String first, String district, String name) {
				// Stores the picked district code (or the "全城" marker code) and reloads through
				// changeType with tab 2.
				searchVO.section = district;
				Log.d("codet", searchVO.region + "--" + searchVO.section);
				changeType(2, name);
				changeTabType(-1);
				if (mPop2 != null) {
					mPop2.dismiss();
				}
			}
		});
		sideListView.setAdapter(childAdapter);
		if (sideMenu.getVisibility() == View.GONE) {
			// The grid starts hidden, so this always slides it in once during setup.
			toggle(0);
		}

	}

	/**
	 * Created with the activity on the UI thread, so message 1 sent from the worker in
	 * refeshChildData dismisses the dialog and redraws the grid on the UI thread.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CommonUtil.dismissProgressDialog();
				childAdapter.refeshData(childCategory, searchVO.section, 0);
				break;
			}
		}
	};

	private List<District> childCategory;

	/**
	 * Fetches districts on a new thread. A result with entries is put after a leading "全城" item
	 * whose code is provinceCity plus PROVENCE_CITY_JUDGE. For example, "P,C" gives "P,C" plus
	 * that marker, which getListData later sends as an empty section.
	 */
	private void refeshChildData(final int index, final String provinceCity) {
		CommonUtil.showProgressDialog(this);

		Runnable run = new Runnable() {
			@Override
			public void run() {
				FoundationService s = new FoundationService();
				try {

					List<District> entities = s.district(provinceCity);
					if (entities != null && !entities.isEmpty()) {
						// A new list is built instead of clearing the old one. On a null or empty
						// result, or an error, an empty list replaces it.
						childCategory = new ArrayList<District>();
						District childre = new District();
						childre.realmSet$code(provinceCity + Constants.PROVENCE_CITY_JUDGE);
						childre.realmSet$name("全城");
						childCategory.add(childre);
						childCategory.addAll(entities);
					} else {
						childCategory = new ArrayList<District>();
					}
				} catch (BusinessException e) {
					childCategory = new ArrayList<District>();
					CommonUtil.showNetIconToast(SecondHandTabActivity.this, e.message);
				} finally {
					// Sent in every case, so the progress dialog shown above is always dismissed
					// and the grid redrawn.
					handler1.sendEmptyMessage(1);
				}

			}
		};
		new Thread(run).start();
	}

	/**
	 * Runs only while the side grid is not visible. It slides the grid from the right screen edge
	 * (translationX equal to the screen width) to 0 over 300 ms, and makes it visible when the
	 * animation starts.
	 */
	public void toggle(int index) {
		if (sideMenu.getVisibility() != View.VISIBLE) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(sideMenu, "translationX", (float) dm.widthPixels, 0);
			oa.setInterpolator(new AccelerateDecelerateInterpolator());
			oa.setDuration(300);
			oa.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationStart(Animator animation) {
					sideMenu.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}
			});
			oa.start();
		}
	}

	/* BGA刷新控件实现方法 start */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// A pull-down always starts again from page 1, so getListData replaces the list.
		searchVO.page = 1;
		getListData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Asks for the next page only while pages remain. For example, currentPage 2 of 3 requests
		// page 3, while 3 of 3 returns false and requests nothing.
		if (pager.currentPage < pager.pages) {
			searchVO.page = pager.currentPage + 1;
			getListData();
			return true;
		}
		return false;
	}

	/* BGA刷新控件实现方法 end */

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 定时器
	 */
	private void setTimer() {
		mTimer = new Timer();
		mTvAddess.setText("正在定位中");
		// Fires after 100 ms; the first run updates the address and coordinates, reloads on the UI
		// thread, then cancels the timer, so the work happens once.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
						searchVO.latitude = SplashActivity.mLatitude;
						searchVO.longitude = SplashActivity.mLongitude;
						getListData();

					}
				});
				mTimer.cancel();
			}
		}, 100L, 100L);
	}

	/**
	 * 物理键拦截事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = true;
		// A back key press closes mPop first, then mPop2, and finishes the activity only when
		// neither is showing. The window alpha is set back to 1 when a popup closes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mPop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);

				mPop.dismiss();
			} else if (mPop2.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				mPop2.dismiss();
			} else {
				finish();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
		} else {
			try {
				// All other keys go through the normal dispatch, and its result is returned.
				isConsumed = super.dispatchKeyEvent(event);
			} catch (Exception e) {

			}
		}
		return isConsumed;
	}
}
