/*
 * Shows the user's visitors as a paged list inside a pull-to-refresh scroll view. initView wires
 * the views, sets the pager to page 1, registers the listeners and requests the first page.
 * getDataFromServer fetches one page on a new thread and posts the result to the main thread
 * through the shared handler. The pager field carries the page position between calls: pull-down
 * resets it to 1, pull-up advances it while pages remain, and each response replaces it with the
 * server's pager. The data list is shared with the adapter, so page 1 clears it and later pages
 * append to it.
 */
package com.cylarel.gch.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.connection.PersonalDataDeatailActivity;
import com.cylarel.gch.adapter.mine.MyVisitorAdapter;
import com.cylarel.gch.api.visitor.VisitorWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.user.Visitor;
import com.cylarel.gch.service.VisitorService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyVisitorActivity  extends BaseActivity{
	
	//访客
	VisitorService visitorService = new VisitorService();
	/**
	 * Replaced by each response's pager; its currentPage and pages fields drive pull-up paging.
	 */
	PagerDto pager; //分页参数	
	/**
	 * The same list instance is held by the adapter and indexed by item clicks; it is changed
	 * inside handler posts.
	 */
	List<Visitor> data;
	/**
	 * Created during field initialization with the activity, so its posts run on the UI thread.
	 */
	Handler handler = new Handler();	
	MyVisitorAdapter adapter;
	TextView no_data_tv,tv_title;
	XListView listview;
	PullToRefreshScrollView my_vivitor_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_visitor);
		initView();
	}
	private void initView() {
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.no_visitor_data));
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的访客");
		this.my_vivitor_lv = (PullToRefreshScrollView) findViewById(R.id.my_vivitor_lv);
		listview = (XListView) findViewById(R.id.listview);
		// BOTH turns on pull-down refresh and pull-up load-more together.
		my_vivitor_lv.setMode(PullToRefreshBase.Mode.BOTH);
	
		pager = new PagerDto();
		pager.currentPage = 1;

		data = new ArrayList<Visitor>();
		
		//设置下拉监听事件
		my_vivitor_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {//下拉刷新
				pager.currentPage = 1;
				getDataFromServer();
				CommonUtil.dismissProgressDialog();
				my_vivitor_lv.onRefreshComplete();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {//上拉加载更多
				// For example, with currentPage 2 and pages 3, page 3 is requested; at 3 of 3
				// nothing is fetched and only the pull indicator is cleared.
				if(pager.currentPage < pager.pages) {//当前页小于总页数  就 下一页
					pager.currentPage = pager.currentPage+1;
					getDataFromServer();
				}
				my_vivitor_lv.onRefreshComplete();
				
			}
		});
		// The adapter is given the data list itself, so later clear and addAll calls appear after
		// notifyDataSetChanged.
		adapter =  new MyVisitorAdapter(this, data);
		listview.setAdapter(adapter);
		getDataFromServer();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyVisitorActivity.this,PersonalDataDeatailActivity.class);
				// position indexes data directly, and the clicked visitor's user id is passed as
				// the "id" extra.
				intent.putExtra("id", data.get(position).visitorUser.id); 
				startActivity(intent); 
				
			}
		});
		findViewById(R.id.btn_title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private void  getDataFromServer(){
		CommonUtil.showProgressDialog(MyVisitorActivity.this);
		// Copied into a final local so the worker requests the page that was current when the call
		// was made.
		final int page = pager.currentPage;
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
			
					// Gives this worker thread a Looper. It is quit in finally, so the thread
					// ends.
					Looper.prepare(); 	            	
	            	try {
	        			//获取我的访客列表
	        			final VisitorWrapper wrapper = visitorService.myVisitorList(page);
	        			if (wrapper != null) { 				
	        				
	        				handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Runs on the main thread; pager is replaced first so the
									// server's currentPage decides between replacing and
									// appending.
									pager = wrapper.pager;
									
									if(pager.currentPage ==1){
										data.clear();
									}
									data.addAll(wrapper.visitors);
									adapter.notifyDataSetChanged();
									// Chooses between the list and the layout_tip empty view based
									// on the item count after the merge.
									if(adapter.getCount()>0){
										my_vivitor_lv.setVisibility(View.VISIBLE);
										findViewById(R.id.layout_tip).setVisibility(View.GONE);
									}else{
										my_vivitor_lv.setVisibility(View.GONE);
										findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
									}		
								}
							});
	        			}
					} catch (BusinessException e) {
						CommonUtil.showToast(MyVisitorActivity.this,e);
	        			e.printStackTrace();
	        		}finally{
						// Posted from finally, so the pull indicator is stopped on both the
						// success and the failure path.
						handler.post(new Runnable() {
							public void run() {
								my_vivitor_lv.onRefreshComplete();
							}
						});
						// The progress dialog is closed on the main thread one second later.
						handler.postDelayed(new Runnable() {
							public void run() {
								CommonUtil.dismissProgressDialog();
							}
						}, 1000); 
						Looper.myLooper().quit();
					}
				
			}
		};
		
		//开启线程
		new Thread(r).start();
	}

}
