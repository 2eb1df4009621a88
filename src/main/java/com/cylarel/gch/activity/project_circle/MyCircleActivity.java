/*
 * Shows the user's circles in three sections, a horizontal strip of followed circles and two
 * vertical lists of city and recommended circles, and reloads them each time the screen resumes.
 * onResume calls getData, which fetches a CircleWrapper from CircleService on a worker thread and
 * posts the result back through the main-thread handler. That callback refills the three shared
 * lists in place and calls fillListData to bind or refresh the adapters. The lists are created
 * once in initView and are the same objects the adapters hold, so they must be cleared and
 * refilled, never reassigned.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.MyCircleListAdapter;
import com.cylarel.gch.adapter.project_circle.ProjectMyCircleInAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.HorizontalListView;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圈子主界面
 * 
 */
public class MyCircleActivity extends BaseActivity {

	// 中间分割后的 三个listview数据
	List<Circle> circlesFollowed,circlesCity,circlesRecomment;
	
	CircleService circleService = new CircleService();
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here run
	 * there; getData uses it to bring results back from the worker thread.
	 */
	Handler handler = new Handler();
	
	HorizontalListView my_circle_hlv;

	/**
	 * The three adapters start null and are built on the first fillListData call, then reused for
	 * every later refresh.
	 */
	ProjectMyCircleInAdapter projectMyCircleFollowedAdapter;
	
	MyCircleListAdapter myCirclecityListAdapter;
	MyCircleListAdapter myCircleRecommListAdapter;
	
	RelativeLayout my_circle_in_all_rl;
	RelativeLayout my_circle_city_circle_rl,my_circle_recommend_circle_rl;
	
	XListView my_circle_city_circle_xlv,my_circle_recommend_circle_xlv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_my_circle);
		initView();
	}

	private void initView() {
		circlesFollowed = new ArrayList<Circle>();
		circlesCity = new ArrayList<Circle>();
		circlesRecomment = new ArrayList<Circle>();
		my_circle_hlv = (HorizontalListView) findViewById(R.id.my_circle_hlv);
		
		my_circle_in_all_rl = (RelativeLayout) findViewById(R.id.my_circle_in_all_rl);
		my_circle_city_circle_rl = (RelativeLayout) findViewById(R.id.my_circle_city_circle_rl);
		my_circle_recommend_circle_rl = (RelativeLayout) findViewById(R.id.my_circle_recommend_circle_rl);
		
		// Only my_circle_in_all_rl has a case in onClick; clicks on the other two rows reach the
		// default branch.
		my_circle_in_all_rl.setOnClickListener(this);
		my_circle_city_circle_rl.setOnClickListener(this);
		my_circle_recommend_circle_rl.setOnClickListener(this);
		
		
		my_circle_city_circle_xlv = (XListView) findViewById(R.id.my_circle_city_circle_xlv);
		my_circle_recommend_circle_xlv = (XListView) findViewById(R.id.my_circle_recommend_circle_xlv);
		
		my_circle_city_circle_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(MyCircleActivity.this,CircleDetailHomeActivity.class);
				// The tapped position indexes circlesCity directly, which lines up with the rows
				// because the city adapter wraps this same list.
				intent.putExtra("id", circlesCity.get(position).id);
				startActivity(intent);
			}
		});
		
		my_circle_recommend_circle_xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(MyCircleActivity.this,
						CircleDetailHomeActivity.class);
				intent.putExtra("id", circlesRecomment.get(position).id);
				startActivity(intent);
			}
		});
		
		my_circle_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}
		});
	}
	
	
	
	/**
	 * Opens the progress dialog, then runs circleService.myCircles on a new thread. On
	 * BusinessException the lists keep their previous contents and the exception message is shown
	 * as a toast.
	 */
	private void getData() {
		CommonUtil.showProgressDialog(MyCircleActivity.this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The lists are refilled on the UI thread, where the adapters read them.
				try {
					final CircleWrapper wraper = circleService.myCircles();
					//TODO 此处可以判断wraper不为空的时候再执行下面的动作？
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Clearing happens before the null check, so a null wrapper empties
							// all three sections: fillListData then shows empty city and recommend
							// lists and hides the followed strip.
							circlesFollowed.clear();
							circlesCity.clear();
							circlesRecomment.clear();
							
							if(wraper!=null){
								
								circlesFollowed.addAll(wraper.follows);
								circlesCity.addAll(wraper.cities);
								circlesRecomment.addAll(wraper.projects);
							}
							fillListData();
						}
					});
					
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(MyCircleActivity.this, e.message);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Later calls only notify the adapters, which works because each adapter holds the list object
	 * that getData refills. With zero followed circles, both the strip and its "all" row are set
	 * to GONE. The method ends by dismissing the dialog that getData opened.
	 */
	private void fillListData() {
		if(myCirclecityListAdapter==null){
			myCirclecityListAdapter = new MyCircleListAdapter(getApplicationContext(), circlesCity);
			my_circle_city_circle_xlv.setAdapter(myCirclecityListAdapter);
		}else{
			myCirclecityListAdapter.notifyDataSetChanged();
		}
		
		if(myCircleRecommListAdapter==null){
			myCircleRecommListAdapter = new MyCircleListAdapter(getApplicationContext(), circlesRecomment);
			my_circle_recommend_circle_xlv.setAdapter(myCircleRecommListAdapter);
		}else{
			myCircleRecommListAdapter.notifyDataSetChanged();
		}
		
		if(projectMyCircleFollowedAdapter==null){
			projectMyCircleFollowedAdapter = new ProjectMyCircleInAdapter(getApplicationContext(),circlesFollowed);
			my_circle_hlv.setAdapter(projectMyCircleFollowedAdapter);
		}else{
			projectMyCircleFollowedAdapter.notifyDataSetChanged();
		}
		
		if(circlesFollowed.size()==0){
			my_circle_hlv.setVisibility(View.GONE);
			my_circle_in_all_rl.setVisibility(View.GONE);
		}else{
			my_circle_hlv.setVisibility(View.VISIBLE);
			my_circle_in_all_rl.setVisibility(View.VISIBLE);
		}
		
		CommonUtil.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//查看所有我关注的
			case R.id.my_circle_in_all_rl:
				Intent intent = new Intent(MyCircleActivity.this,AllMyCircleListByTypeActivity.class);
				startActivity(intent);
				break;
	
			default:
				break;
		}
		
		
	}

	/**
	 * Loading here rather than in onCreate fetches the data on first display and again on every
	 * resume, for example after returning from a circle detail screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}
	
	
}
