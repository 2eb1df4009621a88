/*
 * Shows a screen with a fixed title, a banner carousel at the top, and a right title button that
 * opens project publishing or login. onCreate inflates the layout, sizes the carousel from the
 * screen width, then getdata fetches banners of type NEWS from BannerService on a new thread. The
 * fetched list is stored in listBanners and handed back to the UI through handler, which runs
 * fillRecomData to bind the adapter and the page indicator.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.adapter.OnPageChangeListenerAdapter;
import com.cylarel.gch.adapter.RecommendSwitchGalleryAdapter;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.service.BannerService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.PullToRefreshView;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.List;

/**
 * 
 * @description 工程圈Activity
 */
public class ProjectsActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ImageSwitchGallery mRecommendGallery;
	private SwitchIndicator mRecommendIndicator;

	private Button mBtnTitleRight;

	private RelativeLayout mRlGallery;
	private BannerService bannerService;
	/**
	 * Written by the background thread in getdata and read on the UI thread in fillRecomData and
	 * in the page listener; a null or empty list hides the carousel.
	 */
	List<BannersEntity> listBanners;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial);
		this.initView();
		getdata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleRight:
			this.openPublishProject();
			break;
		}
	}
 

	/**
	 * @description 已登录时打开ProjectActivity，否则跳转登录页
	 */
	private void openPublishProject() {
		// Ignores a repeated tap so a double click does not start two screens; a non-empty stored
		// token counts as logged in.
		if (!CommonUtil.isFastDoubleClick()) {
			if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
				Intent intent = new Intent(ProjectsActivity.this,
						ProjectActivity.class);
				startActivity(intent);
				
			} else {
				CommonUtil.changeActivity(ProjectsActivity.this, LoginActivity.class,
						"tag");
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	 
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	 
	}

	/**
	 * @description 初始化视图
	 */
	private void initView() {
		// 隐藏返回按钮
		findViewById(R.id.btn_title_left).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText("工程圈");

		mRecommendGallery = (ImageSwitchGallery) findViewById(R.id.recommend_switchgallery);
		mRecommendIndicator = (SwitchIndicator) findViewById(R.id.recommend_switchIndicator);

		mRlGallery = (RelativeLayout) findViewById(R.id.gallery_rl);

		// 计算Gallery的高度(按照Gallery大小比例1:0.439)
		DisplayMetrics dm = CommonUtil.getDisplayMetrics(ProjectsActivity.this);
		// Integer arithmetic keeps the 642:282 ratio; for a 1080-pixel-wide screen the height is
		// 1080 * 282 / 642 = 474.
		mRlGallery.getLayoutParams().height = dm.widthPixels * 282 / 642;

		mBtnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		mBtnTitleRight.setOnClickListener(this);
	}
	/**
	 * Created along with the activity, so it posts to the main looper, letting the fetch thread
	 * hand work back to the UI.
	 */
	final Handler handler =new Handler();
	/**
	 * 在主线程更新ui的任务
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			fillRecomData();

		}
	};

	/**
	 * 填充轮播数据
	 */
	private void fillRecomData() {

		// 设置焦点，让Gallery不获取焦点
		mRecommendGallery.setFocusable(true);
		mRecommendGallery.setFocusableInTouchMode(true);
		mRecommendGallery.requestFocus();

		mRlGallery.setFocusable(true);
		mRlGallery.setFocusableInTouchMode(true);
		// Requested after the gallery, so the container ends up holding focus.
		mRlGallery.requestFocus();

		if (listBanners != null && listBanners.size() > 0) {
			mRlGallery.setVisibility(View.VISIBLE);
		} else {
			mRlGallery.setVisibility(View.GONE);
			return;
		}

		RecommendSwitchGalleryAdapter adapter = new RecommendSwitchGalleryAdapter(
				ProjectsActivity.this, listBanners);
		mRecommendGallery.setAdapter(adapter);

		// A single banner hides the indicator, but its total and index are still set below.
		if (listBanners != null && listBanners.size() == 1) {
			mRecommendIndicator.setVisibility(View.GONE);
		}

		mRecommendIndicator.setTotal(listBanners.size());
		mRecommendIndicator.setCurrentIndex(0);
		mRecommendGallery
				.setOnPageChangeListener(new OnPageChangeListenerAdapter() {

					@Override
					public void onPageSelected(int position) {
						// The modulo maps gallery positions past the end of the list back onto the
						// indicator; with 3 banners, position 7 shows dot 1.
						mRecommendIndicator.setCurrentIndex(position
								% (listBanners.size()));
					}
				});
	}
	private void getdata(){
		bannerService=new BannerService();
		final ProjectsActivity activity=this;
		Runnable   runnable=new Runnable() {
			 
			@Override
			public void run() {
				try {
					// Runs off the UI thread; a null result posts nothing, so the carousel keeps
					// its computed size and no adapter is set.
					listBanners = bannerService.getInfo(null,BannersEntity.BannerType.NEWS);
					if(listBanners!=null){
						handler.post(mUpdateResults);
					} 
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(activity, e.message);
				}
			}
		};
		new Thread(runnable).start();
	
	}
}
