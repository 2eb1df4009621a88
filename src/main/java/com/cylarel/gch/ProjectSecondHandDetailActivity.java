/*
 * Shows one second-hand listing. onCreate binds the views, then getdata requests the listing whose
 * id came in the launching Intent's "id" extra. The response callback hands the Goods to
 * parsedata, which fills the text views, keeps the Goods in good, stores the phone number as
 * tab3's tag and builds the image gallery through fillRecomData. onClick then reads that state:
 * the call button uses the tag, and the two map targets use good. The alert and favorite buttons
 * rebuild a ProjectEntity from the same "id" extra.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.adapter.OnPageChangeListenerAdapter;
import com.cylarel.gch.adapter.RecommendSwitchGalleryAdapter2;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.entity.BannerEntity;
import com.cylarel.gch.entity.Goods;
import com.cylarel.gch.entity.ProjectDetailEntity;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.HttpClient;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.view.ImageSwitchGallery;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectSecondHandDetailActivity extends BaseActivity {

	LinearLayout project_secondHand_detail_to_map_ll;//查看地图
	/**
	 * Set by parsedata and null until the detail response arrives; both map cases in onClick do
	 * nothing while it is null.
	 */
	Goods good;
	/**
	 * 标题
	 */
	private TextView mTvTitle;
	
	/**
	 * 左侧按钮
	 */
	private Button mBtnLeft;
	/**
	 * 推荐滚动广告
	 */
	private ImageSwitchGallery mRecommendGallery;
	/**
	 * 推荐滚动指示器
	 */
	private SwitchIndicator mRecommendIndicator;
	/**
	 * Parent of the gallery; initView sizes it from the screen width, and fillRecomData hides it
	 * when the image list is empty.
	 */
	private RelativeLayout mRlGallery;
	/**数据项*/
	private TextView mTv0,// 标题
					 mTv1,// 新旧度
					 mTv2,// 出售数量
					 mTv4,// 出售价格
					 mTv5,
					 mTv6,
					 mTv7,// 联系人
					 mTv8,// 电话
					 mTv9,// 地址
					 mTv21;// 详细描述
	
	private LinearLayout mBtnTab0;
	/**
	 * Its tag holds the listing's mobile number once parsedata has run; with no tag, a tap does
	 * nothing.
	 */
	private Button tab3;//打电话
	
	TextView secondhand_detail_sale_state_tv,secondhand_detail_publish_time_tv,secondhand_detail_views_tv,secondhand_detail_categoryFormat,secondhand_detail_name_tv,
		secondhand_detail_model_tv,secondhand_detail_regionFormat_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_secondhand_detail);
		// Views must be bound before getdata, because the response callback writes into them.
		initView();
		ComponentsManager.getComponentManager().pushComponent(this);
		// The same "id" extra is read again in onClick on every button tap.
		getdata(getIntent().getStringExtra("id"));
	}
	
	private void initView() {
		project_secondHand_detail_to_map_ll=(LinearLayout)findViewById(R.id.project_secondHand_detail_to_map_ll);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("二手详情");
		mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		mBtnLeft.setOnClickListener(this);
		mBtnLeft.setBackgroundResource(R.drawable.btn_back_1n);
		mRecommendGallery = (ImageSwitchGallery) findViewById(R.id.recommend_switchgallery);
		
		mRecommendIndicator = (SwitchIndicator) findViewById(R.id.recommend_switchIndicator);
		mRlGallery = (RelativeLayout)findViewById(R.id.gallery_rl);
		
		DisplayMetrics dm = CommonUtil.getDisplayMetrics(this);
		// Keeps the gallery at a 470:750 height-to-width ratio; multiplying before dividing keeps
		// integer precision, e.g. a 1080-pixel-wide screen gives 1080*470/750 = 676 pixels.
		mRlGallery.getLayoutParams().height = dm.widthPixels * 470 / 750;
		
		mTv0 = (TextView) findViewById(R.id.tv_0);
		mTv1 = (TextView) findViewById(R.id.tv_1);
		mTv2 = (TextView) findViewById(R.id.tv_2);
		
		mTv4 = (TextView) findViewById(R.id.tv_4);
		mTv5 = (TextView) findViewById(R.id.tv_5);
		mTv6 = (TextView) findViewById(R.id.tv_6);
		mTv7 = (TextView) findViewById(R.id.tv_7);
		mTv8 = (TextView) findViewById(R.id.tv_8);
		mTv9 = (TextView) findViewById(R.id.tv_9);
		tab3 = (Button) findViewById(R.id.tab3);
				tab3.setOnClickListener(this);
		mTv21 = (TextView) findViewById(R.id.tv_description);
		
		secondhand_detail_sale_state_tv=(TextView)findViewById(R.id.secondhand_detail_sale_state_tv);
		secondhand_detail_publish_time_tv=(TextView)findViewById(R.id.secondhand_detail_publish_time_tv);
		secondhand_detail_views_tv=(TextView)findViewById(R.id.secondhand_detail_views_tv);
		
		secondhand_detail_categoryFormat=(TextView)findViewById(R.id.secondhand_detail_categoryFormat);
		secondhand_detail_name_tv=(TextView)findViewById(R.id.secondhand_detail_name_tv);
		secondhand_detail_model_tv=(TextView)findViewById(R.id.secondhand_detail_model_tv);
		secondhand_detail_regionFormat_tv=(TextView)findViewById(R.id.secondhand_detail_regionFormat_tv);
		
		
		mBtnTab0 = (LinearLayout) findViewById(R.id.tab0);
		mBtnColleage = (Button) findViewById(R.id.tab1);
		// The arrow and the map row both open LocationActivity with the same extras.
		findViewById(R.id.arrow).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		mBtnTab0.setOnClickListener(this);
		mBtnColleage.setOnClickListener(this);
		project_secondHand_detail_to_map_ll.setOnClickListener(this);
	}

	/**
	 * 获取二手详情
	 */
	private void getdata(String id) {
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.secondHand;
		url += "/" + id;
		param.put("url", url);
		// The token is sent only when one is stored; an empty preference leaves it out of the
		// request.
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		// Passed as the second argument to execute; nothing is put into it.
		Map<String, Object> param1=new HashMap<String, Object>();
	 
		CommonUtil.showProgressDialog(this);
		new HttpClient(this, new JSONObjectCallback() {
			
			@Override
			public void setServerResult(String mdata) {
				// The dialog shown above is dismissed before parsing, whatever the outcome.
				CommonUtil.dismissProgressDialog();
				ProjectDetailEntity entity = ProjectDetailEntity.constructFromJson(mdata);
				// A null entity, a missing code or any code other than Constants.OK shows the
				// network toast; an OK reply without goods leaves the screen unfilled and shows no
				// toast.
				if (entity != null && entity.code != null&& entity.code.equals(Constants.OK)) {
					if (entity.data.goods!=null) {
						parsedata(entity.data.goods);
					}
				} else {
					CommonUtil.showNetIconToast(ProjectSecondHandDetailActivity.this, getString(R.string.network_exception));
				}
			}
		}).execute(param,param1);
	}
	
	/**
	 * 解析详情数据
	 * @param data
	 */
	private void parsedata(Goods data) {
		// Kept for onClick, which reads the coordinates, name and address from it.
		good=data;
		TextUtil.setText(mTv0, data.title);
		TextUtil.setText(mTv1, data.newLevelFormat);
		TextUtil.setText(mTv2, data.quantityFormat);
		TextUtil.setText(mTv4, data.salePriceFormat);
		 TextUtil.setText(mTv7, data.contact);
		 TextUtil.setText(mTv8, data.mobile);
		 TextUtil.setText(mTv9, data.address);
		 TextUtil.setText(mTv21, data.descriptions);
		TextUtil.setText(secondhand_detail_sale_state_tv, data.goodsStatusFormat);
		//发布时间
		TextUtil.setText(secondhand_detail_publish_time_tv, "发布时间："+data.refreshTimeFormat);
		
		TextUtil.setText(secondhand_detail_views_tv, "浏览人次："+data.views+"");
		TextUtil.setText(secondhand_detail_name_tv, data.name);
		TextUtil.setText(secondhand_detail_model_tv, data.model);
		TextUtil.setText(secondhand_detail_regionFormat_tv, data.locationFormat);
		TextUtil.setText(secondhand_detail_categoryFormat, data.categoryFormat);
		
		secondhand_detail_sale_state_tv.setBackgroundResource(R.drawable.second_hand_detail_saleing_bg);
		
		// The tab3 click reads this tag, so a listing without a mobile number gets no call action.
		if (data.mobile!=null) {
			tab3.setTag(data.mobile);
		}
		// fillRecomData hides the gallery for an empty list, but a null list skips it and leaves
		// the gallery as laid out.
		if(data.images!=null){
			fillRecomData(data.images);
		}

		// isFavorite becomes true only for a non-null Boolean true; null and false both give
		// false. changeCollegeBtn is called after it is set.
		this.isFavorite = data.favorite == null || !data.favorite.booleanValue() ? false : true;
		changeCollegeBtn();
	}// end of parsedata

	/**
	 * 推荐图片滚动
	 * 
	 * @param list
	 */
	private void fillRecomData(final ArrayList<BannerEntity.Banner> list) {
		mRecommendGallery.setFocusable(true);
		mRecommendGallery.setFocusableInTouchMode(true);
		mRecommendGallery.requestFocus();
		mRlGallery.setFocusable(true);
		mRlGallery.setFocusableInTouchMode(true);
		mRlGallery.requestFocus();
		if (list != null && list.size() > 0) {
			mRlGallery.setVisibility(View.VISIBLE);
			RecommendSwitchGalleryAdapter2 adapter = new RecommendSwitchGalleryAdapter2(this, list);
			mRecommendGallery.setAdapter(adapter);
			if (list != null && list.size() == 1) {
				// A single image hides the indicator, yet the indicator is still given a total of
				// 1 below.
				mRecommendIndicator.setVisibility(View.GONE);

			}
			mRecommendIndicator.setTotal(list.size());
			mRecommendIndicator.setCurrentIndex(0);
			mRecommendGallery.setOnPageChangeListener(new OnPageChangeListenerAdapter() {

				@Override
				public void onPageSelected(int idx) {
					// The modulo maps a page index onto the image list, e.g. with 3 images, page 7
					// sets indicator index 1.
					mRecommendIndicator.setCurrentIndex(idx % list.size());
				}

			});
		} else {
			mRlGallery.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		// Built on every click, even for buttons that do not use it, with ProjectEntity.Type.OLD's
		// code as its type.
		ProjectEntity entity = new ProjectEntity(getIntent().getStringExtra("id"), ProjectEntity.Type.OLD.getCode());
		switch (view.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.tab0:
			super.alertProject(ProjectSecondHandDetailActivity.this, entity);
			break;
		case R.id.tab1:
			super.submitProject(ProjectSecondHandDetailActivity.this, ProjectEntity.ActionType.FAVORITY.getCode(), entity);
			break;
		case R.id.tab3:
			// A tap reported as a fast double click is ignored; otherwise the number in the tag is
			// passed to CommonUtil.skipToCall with false as its flag.
			if (CommonUtil.isFastDoubleClick()) {
				
			} else {
				if (view.getTag()!=null) {
					CommonUtil.skipToCall(this, view.getTag().toString(), false);
				}
			}
			
			break;
		case R.id.arrow:
   			
   			Intent intent1=new Intent(this,LocationActivity.class);
   			
   			// Launches only for a loaded listing with numeric latitude and longitude strings;
   			// otherwise the tap does nothing.
   			if (good == null || good.latitude == null || good.longitude == null) {
   				break;
   			}
   			try {
   				// Coordinates are stored as strings on Goods; non-numeric text throws
   				// NumberFormatException, which lands in the break below.
   				intent1.putExtra("latitude",Double.parseDouble(good.latitude) );
   				intent1.putExtra("longitude",Double.parseDouble(good.longitude) );
   			} catch (NumberFormatException e) {
   				break;
   			}
   			intent1.putExtra("name", good.name);
   			intent1.putExtra("address", good.address);
   			startActivity(intent1);
			break;
		case R.id.project_secondHand_detail_to_map_ll:
			
			Intent intent=new Intent(this,LocationActivity.class);
			
			// Same checks as the arrow case: with no loaded listing, or with either coordinate
			// null, nothing starts.
			if (good == null || good.latitude == null || good.longitude == null) {
				break;
			}
			try {
				intent.putExtra("latitude",Double.parseDouble(good.latitude) );
				intent.putExtra("longitude",Double.parseDouble(good.longitude) );
			} catch (NumberFormatException e) {
				break;
			}
			intent.putExtra("name", good.name);
			intent.putExtra("address", good.address);
			startActivity(intent);
			
			
			break;

		default:
			break;
		}
	} 

	/**
	 * These lifecycle overrides only call through to BaseActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
}
