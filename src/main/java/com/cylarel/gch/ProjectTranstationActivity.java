/*
 * Runs the hub screen: a banner carousel, four tiles that open the nearby-project, job, person and
 * second-hand lists, and a city picker in the title bar. getDataFromServer loads banners on a
 * worker thread and posts fillBanner to the main thread. The picker reuses one popup in two steps.
 * The title button shows the province list; a province pick reopens the popup with that province's
 * cities and keeps the province in pendingProvence; a city pick commits both to the
 * "SHARED_PREFERENCES_NAME_USER" file that ProjectTabActivity reads.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylarel.gch.adapter.SelectChildrenAdapter;
import com.cylarel.gch.adapter.project_circle.CircleBannerAdapter;
import com.cylarel.gch.callback.AdapterCallback;
import com.cylarel.gch.entity.BannersEntity;
import com.cylarel.gch.service.BannerService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.storage.entity.area.City;
import com.cylarel.gch.storage.entity.area.Province;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.AutoScrollViewPager;
import com.cylarel.gch.view.SwitchIndicator;

import java.util.ArrayList;
import java.util.List;

public class ProjectTranstationActivity extends BaseActivity{
    Button btn_title_left;//定位切换城市
    AutoScrollViewPager pager;
    SwitchIndicator switchIndicator;
	LinearLayout nearby_project_ll,job_hunting_ll,recruitment_site_ll,second_hand_ll;
	List<BannersEntity> bannersEntities;
	SharedPreferences shared;
	SharedPreferences.Editor editor;
    /**
     * Created with the activity on the main thread, so the banner worker's posts run there.
     */
    Handler handler = new Handler();
    BannerService bannerService=new BannerService();
    /**
     * Passed to BannerService.getInfo together with an empty first argument.
     */
    BannersEntity.BannerType channel = BannersEntity.BannerType.NEWS;
	   /**
     * 地区筛选
     */
    public PopupWindow mPop2 = null;
    private View mPopView2 = null;
	private ListView mCategaryListView2;
	private SelectChildrenAdapter mCategaryAdapter2;
	/**
	 * Province chosen in the first picker step; it is written to preferences only when a city is
	 * then picked, and it is not cleared after a commit.
	 */
	private String pendingProvence;
	private String pendingProvenceFormat;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_transation);
		initVIew();
	}

	/**
	 * 加载控件
	 */
	private void initVIew() {
		btn_title_left=(Button)findViewById(R.id.btn_title_left);
		pager = (AutoScrollViewPager) findViewById(R.id.pager);
		
		switchIndicator=(SwitchIndicator)findViewById(R.id.switchIndicator);
		nearby_project_ll=(LinearLayout)findViewById(R.id.nearby_project_ll);
		job_hunting_ll=(LinearLayout)findViewById(R.id.job_hunting_ll);
		recruitment_site_ll=(LinearLayout)findViewById(R.id.recruitment_site_ll);
		second_hand_ll=(LinearLayout)findViewById(R.id.second_hand_ll);

		btn_title_left.setOnClickListener(this);
		nearby_project_ll.setOnClickListener(this);
		job_hunting_ll.setOnClickListener(this);
		recruitment_site_ll.setOnClickListener(this);
		second_hand_ll.setOnClickListener(this);
		bannersEntities=new ArrayList<BannersEntity>();
		// getDataFromServer and initPop2 run before shared and editor are assigned; editor is used
		// only from popup callbacks that fire after a tap.
		getDataFromServer();
		initPop2();
		shared = getSharedPreferences("SHARED_PREFERENCES_NAME_USER", MODE_PRIVATE);
    	editor = shared.edit();
    	// If any of the four location keys is empty, all four are rewritten together with the
    	// Sichuan and Chengdu defaults, so a partly filled set is replaced as a whole.
    	if (Utils.stringIsNull(shared.getString("tempprovence", "")) || Utils.stringIsNull(shared.getString("tempprovenceformat", ""))
				|| Utils.stringIsNull(shared.getString("tempcity", ""))|| Utils.stringIsNull(shared.getString("tempcityformat", ""))) {
			editor.putString("tempprovence", "sichuan");
			editor.putString("tempprovenceformat", "四川省");
			editor.putString("tempcity", "cd");
			editor.putString("tempcityformat", "成都市");
			editor.commit();  //提交刷新数据
			
		}
	}	
	
/**
 * 加载广告位数据
 * 
 */

private void getDataFromServer() {
    
	CommonUtil.showProgressDialog(ProjectTranstationActivity.this);
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Gives the worker thread a Looper so calls made here that need one can run. The Looper
			// is quit in finally so the thread ends.
			Looper.prepare();
			try {
				// The list is cleared and filled on this worker thread and read later by
				// fillBanner on the main thread.
				bannersEntities.clear();
				bannersEntities.addAll(bannerService.getInfo("", channel));
				
				// An empty result posts nothing and leaves the pager without an adapter; the
				// dialog is still dismissed in finally.
				if (bannersEntities.size() > 0) {
					handler.post(new Runnable() {

						@Override
						public void run() {
								fillBanner();
						}
					});
				}
				
			} catch (BusinessException e) {
				// On failure, the dialog is dismissed here and again in finally; on success,
				// fillBanner dismisses it as well.
				CommonUtil.showNetIconToast(ProjectTranstationActivity.this, e.message);
				CommonUtil.dismissProgressDialog();
			} finally {
			CommonUtil.dismissProgressDialog();
			Looper.myLooper().quit();
			}
		}
		
    };
new Thread(runnable).start();
        
	    
   } 	
/**
 * 加载
 */
private void fillBanner() {
	 CommonUtil.dismissProgressDialog();
	 CircleBannerAdapter adapter=new CircleBannerAdapter(ProjectTranstationActivity.this,bannersEntities);
	 pager.setAdapter(adapter);
	 
	 // A single banner hides the indicator, though setTotal still runs below.
	 if((bannersEntities!=null) && (bannersEntities.size()==1)){
		 switchIndicator.setVisibility(View.GONE);
	 }
	 
	 switchIndicator.setTotal(bannersEntities.size());
	 switchIndicator.setCurrentIndex(0);
	 
	 pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
		@Override
		public void onPageSelected(int position) {
			
			// Maps any pager position onto a banner index, e.g. with 4 banners, position 9 gives
			// 1.
			switchIndicator.setCurrentIndex(position % bannersEntities.size());
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	});
	 
	 if (bannersEntities !=null && bannersEntities.size() > 0){
		 // Starting at item size, e.g. 3 for three banners, gives 3 % 3 = 0 in onPageSelected,
		 // matching the indicator's starting index 0.
		 pager.setCurrentItem(bannersEntities.size());
	 }
	 pager.setInterval(10000);
	 pager.startAutoScroll();
}

/**
 * 地区筛选弹窗
 */
private void initPop2() {
	mPopView2 = LayoutInflater.from(this).inflate(R.layout.pop_choose2, null);
	// A tap on the popup's root view restores full window brightness, undoing
	// showCategoryLocation's dimming, and closes the popup; the cancel button does the same.
	mPopView2.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			if (mPop2!=null) {
				mPop2.dismiss();
			}
		}
	});
	
	Button btn_cancel = (Button) mPopView2.findViewById(R.id.btn_cancel);
	btn_cancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1.0f;
			getWindow().setAttributes(lp);
			if (mPop2!=null) {
				mPop2.dismiss();
			}
		}
	});
	mPop2 = new PopupWindow(mPopView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	mPop2.setFocusable(false);
	mPop2.setAnimationStyle(R.style.mypopwindow_anim_style);
	// The interceptor dismisses the popup on an ACTION_OUTSIDE event and reports it handled; every
	// other event returns false.
	mPop2.setTouchInterceptor(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isHandled = false;
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				mPop2.dismiss();
				isHandled = true;
			}

			return isHandled;
		}
	});
	mPop2.setBackgroundDrawable(new BitmapDrawable());

	mCategaryListView2 = (ListView) mPopView2.findViewById(R.id.list);
	// Starts empty; showCategoryLocation fills it with the list for each step.
	mCategaryAdapter2 = new SelectChildrenAdapter(this, new ArrayList<CodeItem>(), new AdapterCallback() {

		@Override
		public void request(Object data, int position) {}

		public void request(final Object data, int position, int type) {
			CodeItem children = (CodeItem) data;
			
			// Type 100 is handled as a province pick and type 1 as a city pick, the same numbers
			// that showCategoryLocation is given for those two lists.
			if (type == 100) {
				
				 WindowManager.LayoutParams lp = getWindow().getAttributes();
				 lp.alpha = 1.0f;
				 getWindow().setAttributes(lp);
				 mPop2.dismiss();
				 // The popup is dismissed and then shown again at once with the chosen province's
				 // cities from City.of.
				 showCategoryLocation(City.of(children.realmGet$code()), 1); 
				 String tempprovence = children.realmGet$code();
				 String tempprovenceformat = children.realmGet$name();
				 pendingProvence = tempprovence;
				 pendingProvenceFormat = tempprovenceformat;
				 System.out.println("tempprovence:"+tempprovence);
			}else if (type == 1) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		   		lp.alpha = 1.0f;
		   		getWindow().setAttributes(lp);
				mPop2.dismiss();
		        String tempcity = children.realmGet$code();
				String tempcityformat = children.realmGet$name();
				// Province keys change only when a province was picked in this activity; otherwise
				// just the city keys are written beside the stored province.
				if (pendingProvence != null) {
					editor.putString("tempprovence", pendingProvence);
					editor.putString("tempprovenceformat", pendingProvenceFormat);
				}
				editor.putString("tempcity", tempcity);
				editor.putString("tempcityformat", tempcityformat);
				editor.commit();  //提交刷新数据
				// The title button then shows the chosen city's display name.
				btn_title_left.setText(tempcityformat);
				System.out.println("tempcity:"+shared.getString("tempcity", ""));
				
			}
		}
	});

	mCategaryListView2.setAdapter(mCategaryAdapter2);
	mCategaryListView2.setSelector(new ColorDrawable(Color.TRANSPARENT));

}

/**
 * 区分级显示弹窗内容
 * 
 * @param childrens
 * @param type
 */
private void showCategoryLocation(List<CodeItem> childrens, int type) {
	WindowManager.LayoutParams lp = getWindow().getAttributes();
	lp.alpha = 0.6f;
	getWindow().setAttributes(lp);

	// The empty string is passed as the third argument to changedata.
	mCategaryAdapter2.changedata(childrens, type,"");	
	mCategaryListView2.bringToFront();	
	// The popup is anchored at the top of the rl_parent view and is sized to match its parent in
	// both directions.
	mPop2.showAtLocation((View) findViewById(R.id.rl_parent), Gravity.TOP, 0, 0);
}
   
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_title_left :
			// Province.of() supplies the first-step list, and type 100 marks it as the province
			// step.
			showCategoryLocation(Province.of(), 100);
				break;
		case R.id.nearby_project_ll:
			 Intent intent=new Intent(this,ProjectTabActivity.class);
			 startActivity(intent);
			break;
		case R.id.job_hunting_ll:
			 Intent intent1=new Intent(this,JobTabActivity.class);
           	 startActivity(intent1);
			break;
		case R.id.recruitment_site_ll:
			 Intent intent2=new Intent(this,PersonTabActivity.class);
             startActivity(intent2);
			break;
		case R.id.second_hand_ll:
			 Intent intent3=new Intent(this,SecondHandTabActivity.class);
             startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	
 }
