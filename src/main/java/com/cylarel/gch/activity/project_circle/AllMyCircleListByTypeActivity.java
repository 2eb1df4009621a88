/*
 * Lists the user's circles of one kind, chosen by the "type" extra: "F" for joined circles, "T"
 * for same-city circles and "G" for project circles. Each onResume calls getData, which fetches
 * page 1 on a new thread and picks the matching list from the response. That list is posted to the
 * main thread, where it replaces the circles list and fillListData binds a new adapter. Tapping an
 * item opens the circle detail screen with that circle's id.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.MyCircleListAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleListOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AllMyCircleListByTypeActivity extends BaseActivity {

	Button btn_title_left;
	TextView tv_title;
	List<Circle> circles ; 
	MyCircleListAdapter adapter;
	ListView all_my_circles_lv;
	CircleService circleService = new CircleService();
	Handler handler = new Handler();
	/**
	 * Set from the intent in onCreate; it selects both the title and which list of the response is
	 * shown.
	 */
	String type = "";
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_my_circles);
		type = getIntent().getStringExtra("type");
		initVIew();
	}
	
	private void initVIew(){
		circles = new ArrayList<Circle>();
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Any value other than these three codes leaves the title as the layout defines it.
		if(type.equals("F")){
			tv_title.setText("已加入的圈子");
		}else if(type.equals("T")){
			tv_title.setText("同城圈");
		}else if(type.equals("G")){
			tv_title.setText("工程圈");
		}
		all_my_circles_lv = (ListView) findViewById(R.id.all_my_circles_lv);
		
		all_my_circles_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AllMyCircleListByTypeActivity.this,
						CircleDetailHomeActivity.class);
				intent.putExtra("id", circles.get(position).id); 
				startActivity(intent); 
				
				
			}
		});
		btn_title_left.setOnClickListener(this);
		// This listener replaces the one set on the line before, so the back button finishes the
		// activity.
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AllMyCircleListByTypeActivity.this.finish();
			}
		});
	}
	private void getData(){
		
		CommonUtil.showProgressDialog(this);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a Looper for code here that needs one. The looper is quit
				// in finally, so the thread ends.
				Looper.prepare(); 
				try {
					CircleListOut circleListOut = new CircleListOut();
					// Only the first page is ever requested here.
					circleListOut.page = 1 ;
					circleListOut.type = type;
					CircleWrapper wraper = circleService.allCircles(circleListOut);
					
	            	// Stays empty when the response is null or the type matches none of the three
	            	// codes, so the posted update then clears the list.
	            	final List<Circle> loaded = new ArrayList<Circle>();
	            	
	        		if (null != wraper) {
	        			if(type.equals("F")){
		            		loaded.addAll(wraper.follows);
	        			}else		if(type.equals("T")){
		            		loaded.addAll(wraper.cities);
	        			}else		if(type.equals("G")){
		            		loaded.addAll(wraper.projects);
	        			}
	        		}
	        		// The list is swapped on the main thread, where the adapter reads it.
	        		handler.post(new Runnable() {
						
						@Override
						public void run() {
							circles.clear();
							circles.addAll(loaded);
							fillListData();
						}
					});
	        	} catch (BusinessException e) { 
	        		CommonUtil.showNetIconToast(AllMyCircleListByTypeActivity.this, e.message);
	        		CommonUtil.dismissProgressDialog();
	        		// The return still passes through finally, so the looper is quit on this path
	        		// too.
	        		return;
				}catch (Exception e) {
					// Other exceptions are printed and the dialog is dismissed, and no list update
					// is posted in that case.
					System.out.println(e.toString());
					CommonUtil.dismissProgressDialog();
				}finally{ 
					Looper.myLooper().quit();
				}
				
			}
		};
		new Thread(r).start();
	}
	
	private void fillListData() { 
		// A new adapter is built on each load, over the same circles list that item clicks
		// index.
		adapter = new MyCircleListAdapter(this, circles); 
		all_my_circles_lv.setAdapter(adapter);  
		CommonUtil.dismissProgressDialog();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
		// Reloads on every return to the screen, including the first display after onCreate.
		getData();
	}
	

}
