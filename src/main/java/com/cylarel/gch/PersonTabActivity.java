/*
 * Shows a paged list of labour entries with a banner header and four filter tabs: trade and
 * distance use one drop-down, region uses a province and city list with a district grid, and the
 * fourth tab opens a separate filter screen. Every filter is written into the shared
 * LabourSearchVO.instance() singleton. getListData sends that object to LabourService on a worker
 * thread and posts fillListData to the main-thread handler. Pull-to-refresh restarts at page 1 and
 * load-more asks for the next page. onCreate must set up controls before the popups and the side
 * menu, because later steps use views and lists made by earlier ones.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.adapter.ChildCategoryAdapter;
import com.cylarel.gch.adapter.PersonListAdapter;
import com.cylarel.gch.adapter.ProvenceCityExpandAdapter;
import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.api.work.LabourWraper;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.callback.AdapterCallback2;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.entity.work.LabourSearchVO;
import com.cylarel.gch.service.BannerService;
import com.cylarel.gch.service.FoundationService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.work.LabourService;
import com.cylarel.gch.storage.entity.area.District;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.SwitchIndicator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class PersonTabActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
	/**
	 * Public static reload flag checked in onResume: a value of 1 causes exactly one reload on the
	 * next resume and is then reset to 0.
	 */
	public static int mNeedRefresh = -1;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ListView mCategaryListView;
	private RecyclerView listView;
	public RelativeLayout mLayoutParent;
	private SelectChildrenAdapter mCategaryAdapter;
	private ChildCategoryAdapter childAdapter;// 右侧
	private ExpandableListView lvCategory;
	private DisplayMetrics dm;
	private View mPopView2, mPopView;
	private PopupWindow mPop2, mPop = null;
	/**
	 * Chosen filter values that getListData copies into the search object; null means no filter
	 * for that field.
	 */
	private String mLabourPart, mDistrict, mDistance, mRegion;
	private RelativeLayout contairLayout;
	private RelativeLayout mBtnIndexLeft;
	private TextView[] mTabTexts;
	private ImageView[] triangle = null;
	private TextView tv_l[] = null;
	private TextView tv_line[] = null;
	/**
	 * Tab index of the last drop-down opened by setPopVisibility(int), so a second tap on the same
	 * tab closes it instead of rebuilding it.
	 */
	private int mLastType = -1;
	private TextView mTvAddess, mTvTip;
	private Timer mTimer;
	private BannerService bannerService = new BannerService();
	private PersonListAdapter adapter;
	private LabourService service = new LabourService();
	/**
	 * Rows shown by the adapter; replaced for page 1 and appended to for later pages.
	 */
	private List<LabourEntity> listData = new ArrayList<LabourEntity>();
	/**
	 * Paging state from the last response; pages starts at 0, so load-more is refused until a
	 * response arrives.
	 */
	private PagerDto pager = new PagerDto();
	private View bannerView;
	private List<BannersEntity> listBanners;
	private BGARefreshLayout mRefreshLayout;
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Section value held back while a whole-city code is blanked for the request, so it can be put
	 * back afterwards.
	 */
	String original_district = "";
	private RelativeLayout mRlGallery;
	private ImageSwitchGallery mRecommendGallery;
	private SwitchIndicator mRecommendIndicator;
	private View sideMenu;
	private GridView sideListView;
	private List<Province> dataCategory;
	private List<District> childCategory;// 右侧初始数据
	private ProvenceCityExpandAdapter choosedapter = null;
	/**
	 * The init calls run in a fixed order: bindControler creates bannerView and dataCategory,
	 * which initData and initPop2 use. initPop2 creates contairLayout and childCategory, which
	 * initSideMenu needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_tabs);
		initDisplayMetrics();
		bindControler();
		initPull();
		initPop();
		initData();
		initPop2(); 
		initSideMenu();

		// Without a known location only the progress dialog is shown; otherwise the stored
		// coordinates go into the search before the first load.
		if (SplashActivity.mIsLocated == false) {
			Log.d("mIsLocated", "SplashActivity.mIsLocated" + SplashActivity.mIsLocated);
			requestLocation();
		} else {
			LabourSearchVO.instance().latitude = SplashActivity.mLatitude;
			LabourSearchVO.instance().longitude = SplashActivity.mLongitude;
			getListData();
		}
	}

	/**
	 * Also registers this activity with ComponentsManager and sets the banner view as the adapter
	 * header, so it scrolls with the rows.
	 */
	private void initData() {
		ComponentsManager.getComponentManager().pushComponent(this);

		adapter = new PersonListAdapter(this);
		adapter.setHeaderView(bannerView);
		adapter.setOnClickItemListener(new PersonListAdapter.OnClickItemListener() {
			@Override
			public void onClick(int p, LabourEntity entity) {
				Intent intent = new Intent(PersonTabActivity.this, ProjectPersonDetailActivity.class);
				intent.putExtra("id", entity.id.toString());
				// Request code 4129 is shared with the filter screen; onActivityResult reloads on
				// result 4129 or 4131.
				startActivityForResult(intent, 4129);
			}
		});
		listView.setAdapter(adapter);
		// Resets paging so the first response replaces the list rather than appending to it.
		pager.currentPage = 1;
		pager.pages = 0;
		LabourSearchVO.instance().page = 1;
	}

	private void initDisplayMetrics() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * The four tab arrays are indexed 0 to 3 in the same order as the tabs, and changeTabType
	 * relies on that matching order.
	 */
	private void bindControler() {
		mBtnIndexLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
		mBtnIndexLeft.setOnClickListener(this);
		mBtnIndexLeft.setVisibility(View.VISIBLE);

		findViewById(R.id.btn_index_title_right).setOnClickListener(this);
		((Button) findViewById(R.id.tv_index_title)).setText("工地招工");
		listView = (RecyclerView) findViewById(R.id.main_list);
		listView.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		listView.setLayoutManager(layoutManager);
		bannerView = getLayoutInflater().inflate(R.layout.activity_common_head_new, null);

		bannerView.findViewById(R.id.location_ll).setOnClickListener(this);
		mTvAddess = (TextView) bannerView.findViewById(R.id.tv_address);
		mTvTip = (TextView) bannerView.findViewById(R.id.tv_tip);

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
		mTabTexts[0].setTextColor(getResources().getColor(R.color.black2));
		triangle[0].setImageResource(R.drawable.icon_triangle);
		tv_line[0].setVisibility(View.GONE);
		tv_l[0].setVisibility(View.VISIBLE);
		// Highlights the first tab: blue text and triangle, with tv_line shown and tv_l hidden.
		changeTabType(0);

		dataCategory = Province.values();
		// Restores a province and city saved earlier under the user preferences, so the region
		// popup can open on them; blank values leave the search untouched.
		SharedPreferences shared = getSharedPreferences("SHARED_PREFERENCES_NAME_USER", MODE_PRIVATE);
		if(!Utils.stringIsNull(shared.getString("tempprovence", "").toString())){
			LabourSearchVO.instance().province = shared.getString("tempprovence", "").toString();
		}
		if(!Utils.stringIsNull(shared.getString("tempcity", "").toString())){
			LabourSearchVO.instance().region = shared.getString("tempcity", "").toString();
		}
	}

	/**
	 * This activity acts as the refresh delegate, so pulling down calls
	 * onBGARefreshLayoutBeginRefreshing and reaching the end calls
	 * onBGARefreshLayoutBeginLoadingMore.
	 */
	private void initPull() {
		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		mRefreshLayout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("努力加载中...");
	}

	/**
	 * Only request code 4129 is handled. Results 4129 and 4131 reload from page 1, and 4130 leaves
	 * the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (requestCode == 4129 && resultCode == 4129) {
			LabourSearchVO.instance().page = 1;
			getListData();
		} else if (requestCode == 4129 && resultCode == 4130) {
		} else if (requestCode == 4129 && resultCode == 4131) {
			LabourSearchVO.instance().page = 1;
			getListData();
		}
	}

	/**
	 * Each call starts its own thread; the list, paging and dialog are updated from whatever
	 * response arrives.
	 */
	private void getListData() {
		CommonUtil.showProgressDialog(this);
		LabourSearchVO.instance().section = mDistrict;
		LabourSearchVO.instance().part = mLabourPart;
		LabourSearchVO.instance().distance = mDistance;
		original_district = LabourSearchVO.instance().section;
		// A section ending in PROVENCE_CITY_JUDGE is the whole-city entry added by
		// refeshChildData. It is sent as an empty section so the whole city is searched, and is
		// put back after a non-null response so the grid still shows it as chosen.
		if (!Utils.stringIsNull(LabourSearchVO.instance().section)) {
			if (LabourSearchVO.instance().section.endsWith(Constants.PROVENCE_CITY_JUDGE)) {
				LabourSearchVO.instance().section = "";
			}
		}
		final PersonTabActivity activity = this;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper so anything created while the request runs
				// has a message queue. The looper is quit in finally, so the thread ends.
				Looper.prepare();
				try {

					LabourWraper wraper = service.getInfo(LabourSearchVO.instance());
					if (wraper != null) {
						pager = wraper.pager;
						// The page number reported by the server decides merging. For example,
						// currentPage 3 appends the new rows to those already loaded, while
						// currentPage 1 swaps in the new list.
						if (pager.currentPage > 1) {
							listData.addAll(wraper.labours);
						} else {
							listData = wraper.labours;
						}
						LabourSearchVO.instance().section = original_district;
						handler.post(new Runnable() {
							@Override
							public void run() {
								fillListData();
							}
						});

					}
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(activity, e.message);
				} finally {
					// The refresh and load-more indicators and the progress dialog are ended whether
					// the request succeeded or threw.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							mRefreshLayout.endLoadingMore();
							mRefreshLayout.endRefreshing();
						}
					});
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Runs on the UI thread via handler. The empty tip is shown only when no rows remain, for
	 * example when a filter matches nothing.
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

	/**
	 * Tab clicks map to indexes: trade is 0 and distance is 2 (shared mPop), region is 1 (mPop2),
	 * and the fourth tab launches PersonChooseActivity.
	 */
	@Override
	public void onClick(View v) {
		Log.d("onClick", "onClick");
		switch (v.getId()) {

			case R.id.btn_title_right:
			case R.id.btn_index_title_right:
				// A fast second tap is ignored. A non-empty saved token opens the posting screen;
				// otherwise the login screen opens.
				if (!CommonUtil.isFastDoubleClick()) {
					if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
						Intent intent = new Intent(PersonTabActivity.this, ProjectPersonActivity.class);
						startActivity(intent);
					} else {
						CommonUtil.changeActivity(this, LoginActivity.class, "tag");
					}
				}
				break;
			case R.id.location_ll:
				try {
					requestLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_title_left:
				finish();
				break;
			case R.id.product_unsend_layout: {
				setPopVisibility(0);
				changeTabType(0);

			}
				break;
			case R.id.product_receive_layout: {
				setPopVisibility(2);
				changeTabType(2);
			}
				break;
			// Both popups are closed first, and the current extra filters are passed so the filter
			// screen opens with them.
			case R.id.product_finished_layout: {
				if (mPop.isShowing()) {
					mPop.dismiss();
				}
				if (mPop2.isShowing()) {
					mPop2.dismiss();
				}
				Intent intent1 = new Intent(PersonTabActivity.this, PersonChooseActivity.class);
				intent1.putExtra("mGroupType", LabourSearchVO.instance().groupType);
				intent1.putExtra("mPersons", LabourSearchVO.instance().groupPersons);
				intent1.putExtra("mSalarypaid", LabourSearchVO.instance().salaryPaid);
				intent1.putExtra("mProportion", LabourSearchVO.instance().salaryProportion);
				intent1.putExtra("mExperience", LabourSearchVO.instance().experience);
				intent1.putExtra("mAge", LabourSearchVO.instance().age);
				intent1.putExtra("mSalaryType", LabourSearchVO.instance().salaryType);
				startActivityForResult(intent1, 4129);
			}
				break;

			case R.id.product_send_layout: {
				setPopVisibility();
				changeTabType(1);
			}
				break;

			default:
				break;
		}
	}

	/**
	 * Toggles the shared drop-down for tab type. For example, tapping tab 0 twice closes it, while
	 * tapping 0 then 2 keeps it open and swaps the trade items for distance items.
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
	 * Closes the region popup if it is open. Otherwise it finds the saved province and city in
	 * dataCategory, highlights them and shows the popup.
	 */
	private void setPopVisibility() {
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
		if (mPop2.isShowing()) {
			mPop2.dismiss();
		} else {
			// Stays -1 when no province is saved or the code is not in dataCategory; the adapter
			// then highlights nothing and no group is expanded.
			int group_index = -1;
			if (dataCategory.size() > 0) {
				if (!Utils.stringIsNull(LabourSearchVO.instance().province)) {
					for (int i = 0; i < dataCategory.size(); i++) {
						if (LabourSearchVO.instance().province.equals(dataCategory.get(i).realmGet$code())) {
							group_index = i;
							break;
						}
					}
				}
			}

			// City index within the matched province, found by comparing the saved region code; it
			// stays -1 if no province matched.
			int child_index = -1;
			if (group_index >= 0 && dataCategory.get(group_index).realmGet$cities() != null && dataCategory.get(group_index).realmGet$cities().size() > 0) {
				if (!Utils.stringIsNull(LabourSearchVO.instance().region)) {
					for (int i = 0; i < dataCategory.get(group_index).realmGet$cities().size(); i++) {
						if (LabourSearchVO.instance().region.equals(dataCategory.get(group_index).realmGet$cities().get(i).realmGet$code())) {
							child_index = i;
							break;
						}
					}
				}
			}
			childAdapter.refeshData(childCategory, LabourSearchVO.instance().section, 0);
			choosedapter.changeData(group_index, child_index);
			// Collapsing before expanding leaves only the saved province group open when the popup
			// appears.
			lvCategory.collapseGroup(group_index);
			if (group_index >= 0) {
				lvCategory.expandGroup(group_index);
			}
			mPop2.showAsDropDown(findViewById(R.id.product_type_layout));
		}
	}

	/**
	 * Renames tab index to name, then restarts from page 1 and reloads. Setting the adapter again
	 * resets the list view.
	 */
	private void changeType(int index, String name) {

		for (int i = 0; i < mTabTexts.length; i++) {
			if (i == index) {
					// The "不限" choice restores the default tab label: "工种" for tab 0 and "附近" for
					// tab 2, and clears that field.
					if(i==0&&name.equals("不限")){
						LabourSearchVO.instance().part = null;
						mTabTexts[i].setText("工种");
					}else if(i==2&&name.equals("不限")){
						mTabTexts[i].setText("附近");
						LabourSearchVO.instance().distance = null;
					}else {
						mTabTexts[i].setText(name);
					}

			}
		}
		LabourSearchVO.instance().page = 1;
		listView.setAdapter(adapter);
		getListData();

	}

	/**
	 * An index of -1 matches no tab, so every tab returns to the plain style; the popups use this
	 * when they close.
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

	/**
	 * Builds the single drop-down shared by the trade and distance tabs; its rows come from
	 * showLocation.
	 */
	@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
	private void initPop() {

		mPopView = LayoutInflater.from(PersonTabActivity.this).inflate(R.layout.pop_choose, null);
		mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPop != null) {
					changeTabType(-1);
					mPop.dismiss();
				}
			}
		});
		mPop = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPop.setFocusable(false);
		// Not focusable, so outside touches reach this interceptor; ACTION_OUTSIDE closes the
		// popup and resets the tabs.
		mPop.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					changeTabType(-1);
					mPop.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mCategaryListView = (ListView) mPopView.findViewById(R.id.list);
		mCategaryAdapter = new SelectChildrenAdapter(PersonTabActivity.this, new ArrayList<CodeItem>(), new AdapterCallback() {
			@Override
			public void request(Object product, int position) {
			}

			@Override
			public void request(Object product, int position, int type) {
				CodeItem category = (CodeItem) product;
				// The type passed by the adapter says which filter the row belongs to. A code
				// equal to ConstantCenter.zero means no limit and clears the filter to null.
				if (type == 0) {
					if (!category.realmGet$code().equals(ConstantCenter.zero)) {
						mLabourPart = category.realmGet$code();
					} else {
						mLabourPart = null;
					}
				} else if (type == 2) {// 距离
					if (!category.realmGet$code().equals(ConstantCenter.zero)) {// 不限
						mDistance = category.realmGet$code();
					} else {
						mDistance = null;
					}
				}
				changeType(type, category.realmGet$name());
				changeTabType(-1);
				mPop.dismiss();

			}

		});
		mCategaryListView.setAdapter(mCategaryAdapter);
		mCategaryListView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置点击背景透明
	}

	/**
	 * Refills the shared list for the tab. Types other than 0 and 2 keep the previous rows. The
	 * current choice is passed so the adapter can mark it.
	 */
	private void showLocation(int type) {
		if (type == 0) {
			ArrayList<CodeItem> childCategory = new ArrayList<>();
			childCategory.addAll(Code.childrenOfExtra(Code.Function.LABOUR_POSITION));
			mCategaryAdapter.changedata(childCategory, 0, mLabourPart);
		} else if (type == 2) {
			ArrayList<CodeItem> childCategory = new ArrayList<>();
			childCategory.addAll(Code.childrenOfExtra(Code.Function.GLOBAL_DISTANCE));
			mCategaryAdapter.changedata(childCategory, 2, mDistance);
		}
		mCategaryListView.bringToFront();
		mPop.showAsDropDown(findViewById(R.id.product_type_layout));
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

	/**
	 * The address label is refreshed on each resume from the value SplashActivity holds.
	 */
	@Override
	public void onResume() {
		Log.d("Resume", "Resume" + SplashActivity.mAddress);
		mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
		super.onResume();
		if (mNeedRefresh == 1) {
			mNeedRefresh = 0;
			getListData();
		}
	}

	/**
	 * Builds the region popup, which has the same outside-touch and tap-to-close handling as the
	 * first drop-down.
	 */
	@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
	private void initPop2() {

		mPopView2 = LayoutInflater.from(PersonTabActivity.this).inflate(R.layout.pop_category, null);
		mPopView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mPop2 != null) {
					mPop2.dismiss();
					changeTabType(-1);
				}
			}
		});

		mPop2 = new PopupWindow(mPopView2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPop2.setFocusable(false);
		mPop2.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPop2.dismiss();
					changeTabType(-1);
					flag = true;
				}
				return flag;
			}
		});
		mPop2.setBackgroundDrawable(new BitmapDrawable());
		initPopView(mPopView2);
	}

	/**
	 * Sets up the region popup contents: an expandable province list whose child rows are cities.
	 */
	private void initPopView(View view) {

		contairLayout = (RelativeLayout) view.findViewById(R.id.activity_product_category_relativeLayout);
		lvCategory = (ExpandableListView) view.findViewById(R.id.lv_product_category);

		choosedapter = new ProvenceCityExpandAdapter(dataCategory, PersonTabActivity.this);
		lvCategory.setAdapter(choosedapter);
		lvCategory.setCacheColorHint(0);

		lvCategory.setGroupIndicator(null);
		lvCategory.setChildDivider(getResources().getDrawable(R.drawable.line));

		// Opens the first province by default. childCategory starts empty until a city is picked.
		lvCategory.expandGroup(0);
		childCategory = new ArrayList<>();
		// Choosing a city stores its province and city codes in the search, then loads the city's
		// districts using "province,city" as the key.
		lvCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
										long id) {

				if (sideMenu.getVisibility() == View.GONE) {
				}
				choosedapter.changeData(groupPosition, childPosition);
				LabourSearchVO.instance().region = dataCategory.get(groupPosition).realmGet$cities().get(childPosition).realmGet$code();
				LabourSearchVO.instance().province = dataCategory.get(groupPosition).realmGet$code();
				refeshChildData(0, dataCategory.get(groupPosition).realmGet$code() +","+ dataCategory.get(groupPosition).realmGet$cities().get(childPosition).realmGet$code());
				return true;
			}
		});
		// Returning false keeps the default expand and collapse behaviour; the district grid is
		// only redrawn with its current data.
		lvCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				childAdapter.refeshData(childCategory, LabourSearchVO.instance().section, 0);
				return false;
			}
		});

	}

	/**
	 * Adds a district grid inside the region popup, 165dp from the left so the province list stays
	 * visible beside it.
	 */
	@SuppressLint("InflateParams")
	private void initSideMenu() {

		sideMenu = LayoutInflater.from(PersonTabActivity.this).inflate(R.layout.child_category_layout, null);
		sideListView = (GridView) sideMenu.findViewById(R.id.grid);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.setMargins(CommonUtil.dip2px(this, 165), 0, 0, 0);
		contairLayout.addView(sideMenu, lp);
		sideMenu.setVisibility(View.GONE);
		// Choosing a district sets mDistrict, renames tab 1 and reloads the list via changeType,
		// then closes the popup.
		childAdapter = new ChildCategoryAdapter(PersonTabActivity.this, childCategory, new AdapterCallback2() {
			@Override
			public void request(String first, String district, String name) {
				mDistrict = district;
				Log.d("codet", mRegion + "--" + mDistrict);
				changeType(1, name);
				changeTabType(-1);
				if (mPop2 != null) {
					mPop2.dismiss();
				}
			}
		});
		sideListView.setAdapter(childAdapter);
		// The menu was just set to GONE, so this always runs the slide-in animation once during
		// setup.
		if (sideMenu.getVisibility() == View.GONE) {
			toggle(0);
		}
	}

	/**
	 * Loads the districts of "provinceCity" (for province code "A" and city "B" this is "A,B") off
	 * the UI thread. A leading "全城" entry is added whose code is provinceCity +
	 * PROVENCE_CITY_JUDGE. On a null or empty result, or a BusinessException, childCategory is
	 * left unchanged and only the progress dialog is closed (with the error's message).
	 */
	private void refeshChildData(@SuppressWarnings("unused") int index, final String provinceCity) {
		CommonUtil.showProgressDialog(PersonTabActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				FoundationService s = new FoundationService();
				try {
					List<District> entities = s.district(provinceCity);
					if (entities != null && !entities.isEmpty()) {
						childCategory = new ArrayList<>();
						District childre = new District();
						childre.realmSet$code(provinceCity + Constants.PROVENCE_CITY_JUDGE);
						childre.realmSet$name("全城");
						childCategory.add(childre);
						childCategory.addAll(entities);
						handler1.sendEmptyMessage(1);
					} else {
						handler1.sendEmptyMessage(2);
					}
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(PersonTabActivity.this, e.message);
				}
			}
		}).start();
	}

	/**
	 * Only acts when the menu is hidden. It slides the menu in from a full screen width away to
	 * its place over 300ms, and makes it visible when the animation starts.
	 */
	public void toggle(@SuppressWarnings("unused") int index) {
		if (sideMenu.getVisibility() != View.VISIBLE) {
			ObjectAnimator oa = ObjectAnimator.ofFloat(sideMenu, "translationX", dm.widthPixels, 0);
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

	/**
	 * Handler bound to the main thread; message 1 shows the district list built by
	 * refeshChildData, message 2 (no districts) only closes the progress dialog.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					CommonUtil.dismissProgressDialog();
					childAdapter.refeshData(childCategory, LabourSearchVO.instance().section, 0);
					break;

				case 2:
					CommonUtil.dismissProgressDialog();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * A pull-down always restarts at page 1, so the response replaces the list.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		LabourSearchVO.instance().page = 1;
		getListData();
	}

	/**
	 * Asks for the next page only while pages remain. For example, currentPage 2 of 5 requests
	 * page 3, while 5 of 5 returns false and nothing is loaded.
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		if (pager.currentPage < pager.pages) {
			LabourSearchVO.instance().page = pager.currentPage + 1;
			getListData();
			return true;
		} else {
			return false;
		}
	}

	public void requestLocation() {
		CommonUtil.showProgressDialog(PersonTabActivity.this);
	}


	/**
	 * Both popups are closed when the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (SplashActivity.mIsLocated) {

		}
		if (mPop2.isShowing()) {
			mPop2.dismiss();
		}
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/**
	 * Runs once after 100ms: it shows the stored address, copies the stored coordinates into the
	 * search and reloads. The timer is then cancelled, so the 100ms repeat does not run again.
	 */
	private void setTimer() {
		mTimer = new Timer();
		mTvAddess.setText("正在定位中");
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTvAddess.setText("您的位置:" + SplashActivity.mAddress);
						LabourSearchVO.instance().latitude = SplashActivity.mLatitude;
						LabourSearchVO.instance().longitude = SplashActivity.mLongitude;
						getListData();
					}
				});
				mTimer.cancel();
			}
		}, 100, 100);
	}

	/**
	 * Back key-down closes the first open popup in turn (mPop, then mPop2) and restores the window
	 * to full opacity; with no popup open it finishes the activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			WindowManager.LayoutParams lp;
			if (mPop.isShowing()) {
				lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				mPop.dismiss();
			} else if (mPop2.isShowing()) {
				lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				mPop2.dismiss();
			} else {
				finish();
			}
		} else if (!(event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			try {
				flag = super.dispatchKeyEvent(event);
			} catch (Exception ignored) {

			}
		}
		return flag;
	}


}
