/*
 * Shows every comment on one record dynamic, plus a separate hot-comments section, and lets the
 * user like, unlike, reply, add and re-sort comments. Each server call runs on a new worker
 * thread, then posts its UI changes through handler to the main thread. A pull-down reloads page 1
 * of all comments and the hot list, and a pull-up appends the next page while pager reports more.
 * The commendpage object carries the page and sort order into every request. The edit screen
 * returns new comments through onActivityResult, and leaving hands pager.counts back to the
 * caller.
 */
package com.cylarel.gch.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.FirstRefresh;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.circle.EditCommentActivity;
import com.cylarel.gch.adapter.record.RecordDynamicDetailCommentlistAdapter;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.record.RecordComment;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.RecordService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.JSONUtils;
import com.cylarel.gch.utils.TypeReference;
import com.cylarel.gch.view.XListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部评论页面
 */
public class RecordDynamicCommentsListActivity extends BaseActivity
{
	/**
	 * Adapter for the full list; it is built over commentz, while hotCommentsAdapter is built over
	 * hotCommentz.
	 */
	RecordDynamicDetailCommentlistAdapter allCommentsAdapter;
	//热门评论list
	XListView hot_comment_list;
	LinearLayout hot_comment_ll;
	Button btn_title_left;
	TextView  tv_title;
	//记录动态的ID
	String dynamicId;
	/**
	 * Every call to this service here is made on a worker thread, never on the main thread.
	 */
	RecordService dynamicService = new RecordService();
	//排序
	ImageView sord_iv;
	LinearLayout sord_ll;
	/**
	 * Created during field initialisation on the main thread, so runnables posted to it from
	 * worker threads run on the main thread.
	 */
	Handler handler = new Handler();
	/** 所有评论列表分页对象 */
	private PagerDto pager = new PagerDto();
	// 评论对象
	List<RecordComment> commentz;
	List<RecordComment> hotCommentz;
	RecordDynamicDetailCommentlistAdapter hotCommentsAdapter;
	/**
	 * Paging and order state sent with every all-comments request; orderFlag 2 is the default
	 * descending order and 1 is ascending.
	 */
	CommendPager commendpage;
	UserDto user;
	// 上拉下拉刷新层
	PullToRefreshScrollView pull_refresh_layout;
	// 列表控件
	XListView all_comment_list;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_detail_commentslist);
		
		// The dynamic's id is sent with both comment fetches and becomes AddCommentOut.id for new
		// comments and replies.
		dynamicId =getIntent().getStringExtra("id");
		
		initVIew();

	}

	/**
	 * 初始化页面
	 */
	private void initVIew()
	{
		// 上拉下拉刷新层
		pull_refresh_layout = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_layout);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		hot_comment_ll = (LinearLayout) findViewById(R.id.hot_comment_ll);
		sord_iv=(ImageView)findViewById(R.id.sord_iv);
		sord_ll=(LinearLayout)findViewById(R.id.sord_ll);
		hot_comment_list =(XListView)findViewById(R.id.hot_comment_list);
		findViewById(R.id.comment_dynamic_rl).setOnClickListener(this);
		sord_ll.setOnClickListener(this);
		// 全部评论列表控件
		all_comment_list = (XListView) findViewById(R.id.all_comment_list);
		tv_title.setText("全部评论");
		btn_title_left.setOnClickListener(this);
		
		commendpage = new CommendPager(1);
		//默认降序
		commendpage.orderFlag=2;
		
		commentz = new ArrayList<RecordComment>();
		// 热门评论容器
		hotCommentz = new ArrayList<RecordComment>();

		// 拿到当前登录用户
		user = Sessions.getCurrentUser(this);
		pull_refresh_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Resetting to page 1 makes getDataFromServer clear the list before adding the
				// response, instead of appending.
				commendpage.page = 1;
				// 获取全部评论数据
				getDataFromServer();
				// 获取热门评论列表数据
				gethotCOmment();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// For example, with currentPage 2 of 5 pages, page 3 is requested and appended; at
				// page 5 of 5 no request is made.
				if (pager.currentPage < pager.pages){
					commendpage.page = pager.currentPage + 1;
					getDataFromServer();
				}
				else
				{
					// No request runs in this branch, so the refresh spinner has to be stopped
					// here or it would keep spinning.
					pull_refresh_layout.onRefreshComplete();
				}
			}
		});
		
		//热门评论列表
		hotCommentsAdapter = new RecordDynamicDetailCommentlistAdapter(this, hotCommentz);
		hot_comment_list.setAdapter(hotCommentsAdapter);
		
		// The liked flag on the clicked entry decides the action: already liked means unlike,
		// otherwise like.
		hotCommentsAdapter.setOnStarClickListener(new RecordDynamicDetailCommentlistAdapter.OnStarClickListener()
		{
			
			@Override
			public void onClick(int position, RecordComment entity)
			{
				//如果点过赞，取消点赞
				if (entity.stared){
					unstarComment(position, entity);
					
				}
				//否则，点赞
				else
				{
					starComment(position, entity);
				}
				
			}
		});
		
		hotCommentsAdapter.setOnItemClickListener(new RecordDynamicDetailCommentlistAdapter.OnItemClickListener()
		{
			
			@Override
			public void onClick(int position, RecordComment entity)
			{
				// A reply names the tapped comment's author (at, atName) and the comment itself
				// (atId); the edit screen's result arrives in onActivityResult under request 0x04.
				AddCommentOut addCommentOut = new AddCommentOut();
				addCommentOut.id=dynamicId;
				addCommentOut.at =hotCommentz.get(position).user.id;
				addCommentOut.atName=hotCommentz.get(position).user.nickname;
				addCommentOut.atId=hotCommentz.get(position).id;
				Intent intent = new Intent(RecordDynamicCommentsListActivity.this, EditCommentActivity.class);
				intent.putExtra("addCommentOut", addCommentOut);
				startActivityForResult(intent, 0x04);
			}
		});
		
		// 实例化全部评论列表数据适配器
		allCommentsAdapter = new RecordDynamicDetailCommentlistAdapter(this, commentz);
		all_comment_list.setAdapter(allCommentsAdapter);
		//点赞监听
		allCommentsAdapter.setOnStarClickListener(new RecordDynamicDetailCommentlistAdapter.OnStarClickListener()
		{
			
			@Override
			public void onClick(int position, RecordComment entity)
			{
				//如果点过赞，取消点赞
				if (entity.stared){
					unstarComment(position, entity);
					
				}
				//否则，点赞
				else
				{
					starComment(position, entity);
				}
				
			}
		});
		
		allCommentsAdapter.setOnItemClickListener(new RecordDynamicDetailCommentlistAdapter.OnItemClickListener()
		{
			
			@Override
			public void onClick(int position, RecordComment entity)
			{
				AddCommentOut addCommentOut = new AddCommentOut();
				addCommentOut.id=dynamicId;
				addCommentOut.at =commentz.get(position).user.id;
				addCommentOut.atName=commentz.get(position).user.nickname;
				addCommentOut.atId=commentz.get(position).id;
				Intent intent = new Intent(RecordDynamicCommentsListActivity.this, EditCommentActivity.class);
				intent.putExtra("addCommentOut", addCommentOut);
				startActivityForResult(intent, 0x04);
			}
		});
		

		// Starts the first load for the screen through the refresh layout, as the sort and submit
		// paths do too.
		FirstRefresh.start(pull_refresh_layout, true);
	}
	
	/**
	 * 评论点赞
	 */
	private void starComment(final int position,final RecordComment entity)
	{
		CommonUtil.showProgressDialog(this);
		// The progress dialog is shown before the thread starts and is dismissed on both the
		// success and failure paths.
		Runnable worker = new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				try
				{
					dynamicService.dynamicCommentstar(entity.id);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							CommonUtil.dismissProgressDialog();
							// A comment can appear in both the hot list and the full list, so both
							// are searched by id and the first match in each gets its count and
							// flag updated.
							for (int i = 0; i < hotCommentz.size(); i++)
							{
								if (hotCommentz.get(i).id==entity.id){
									hotCommentz.get(i).stars++;
									hotCommentz.get(i).stared=true;
									hotCommentsAdapter.changeData(hotCommentz);
									break;
								}
							}
							for (int i = 0; i < commentz.size(); i++)
							{
								if (commentz.get(i).id==entity.id){
									commentz.get(i).stars++;
									commentz.get(i).stared=true;
									allCommentsAdapter.changeData(commentz);
									break;
								}
							}
						}
					});
				}
				catch (BusinessException e)
				{
					// On failure neither list is changed, so the displayed like count and flag
					// stay as they were.
					CommonUtil.showNetIconToast(RecordDynamicCommentsListActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}
				finally
				{
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(worker).start();
	}
	
	/**
	 * 取消评论点赞
	 */
	private void unstarComment(final int position,final RecordComment entity)
	{
		CommonUtil.showProgressDialog(this);
		Runnable worker = new Runnable()
		{
			public void run()
			{
				Looper.prepare();
				try
				{
					dynamicService.dynamicCommentunstar(entity.id);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							CommonUtil.dismissProgressDialog();
							// Mirrors the like path: the count drops by one and the flag clears in
							// each list that holds the comment.
							for (int i = 0; i < hotCommentz.size(); i++)
							{
								if (hotCommentz.get(i).id==entity.id){
									hotCommentz.get(i).stars--;
									hotCommentz.get(i).stared=false;
									hotCommentsAdapter.changeData(hotCommentz);
									break;
								}
							}
							for (int i = 0; i < commentz.size(); i++)
							{
								if (commentz.get(i).id==entity.id){
									commentz.get(i).stars--;
									commentz.get(i).stared=false;
									allCommentsAdapter.changeData(commentz);
									break;
								}
							}
						}
					});
				}
				catch (BusinessException e)
				{
					CommonUtil.showNetIconToast(RecordDynamicCommentsListActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}
				finally
				{
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(worker).start();
	}
	
	/**
	 * 获取热门评论
	 */
	private void gethotCOmment()
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				try
				{
					// Fetches the hot comments on this worker thread; only the list update is
					// posted to the main thread.
					final RecordsWrapper wrapper = dynamicService.hotComment(dynamicId);
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Hot comments are replaced on every fetch, never appended, here on the
							// main thread, where the adapter reads them.
							hotCommentz.clear();
							
							// The response items are serialised back to JSON with Gson and parsed
							// again into RecordComment objects, which converts their type.
							if (wrapper.recordHotComments != null&&wrapper.recordHotComments.size()>0)
								hotCommentz.addAll((List<RecordComment>) JSONUtils.toObject(new Gson().toJson(wrapper.recordHotComments), new TypeReference<List<RecordComment>>() {}));
							
							// With no hot comments the whole hot section is hidden, not just left
							// empty.
							if (hotCommentz.size()>0)
							{
								hot_comment_ll.setVisibility(View.VISIBLE);
								hotCommentsAdapter.changeData(hotCommentz);
							}
							else
							{
								hot_comment_ll.setVisibility(View.GONE);
							}
						}
					});
				}
				catch (BusinessException e)
				{
					CommonUtil.showNetIconToast(RecordDynamicCommentsListActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
						}
					});
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(worker).start();
	}

	/**
	 * 获取评论列表数据
	 */
	private void getDataFromServer()
	{

		Runnable worker = new Runnable()
		{
			public void run()
			{
				Looper.prepare();

				try
				{
					// The request carries the current page and orderFlag from commendpage.
					final RecordsWrapper wrapper = dynamicService.moreComment(dynamicId, commendpage);
					// Captured here, on the worker thread, so the posted runnable knows whether
					// this response replaces or extends the list.
					final boolean first = commendpage.page==1;
					// Replaced before the UI update is posted, so a pull-up after this call sees
					// the new page counts.
					pager = wrapper.pager;

					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Only the first page replaces the list. Later pages are appended after
							// what is already shown, here on the main thread, where the adapter
							// reads them.
							if(first){
								commentz.clear();
							}
							// Same Gson round trip as the hot list, turning the response items
							// into RecordComment objects.
							if (wrapper.recordcomments != null&&wrapper.recordcomments.size()>0)
							
								commentz.addAll((List<RecordComment>) JSONUtils.toObject(new Gson().toJson(wrapper.recordcomments), new TypeReference<List<RecordComment>>() {}));

							if (commentz.size()>0)
								allCommentsAdapter.changeData(commentz);
						}
					});
				}
				catch (BusinessException e)
				{
					CommonUtil.showNetIconToast(RecordDynamicCommentsListActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// This block runs after success and after either kind of failure, so the
					// empty-state check and the end of the refresh always happen.
					CommonUtil.dismissProgressDialog();
					// handler.post in the try block queued first, and this runnable also goes to
					// the main thread's queue, so the list is already updated when the adapter
					// count is checked.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							View emptyVIew = findViewById(R.id.layout_tip);
							TextView no_data_tv = (TextView) emptyVIew.findViewById(R.id.no_data_tv);
							ImageView no_data_iv = (ImageView) emptyVIew.findViewById(R.id.no_data_iv);
							
							no_data_iv.setImageResource(R.drawable.no_comment);
							no_data_tv.setText(getString(R.string.no_comment1_data));
							
							// With no comments the list container is hidden and the no-comment tip
							// with its image and text shows instead.
							if (allCommentsAdapter.getCount() == 0)
							{
								findViewById(R.id.all_comments_rl).setVisibility(View.GONE);
								emptyVIew.setVisibility(View.VISIBLE);
							}
							else
							{
								findViewById(R.id.all_comments_rl).setVisibility(View.VISIBLE);
								emptyVIew.setVisibility(View.GONE);
							}
							
							
							
							// The refresh is marked complete 300 ms later rather than immediately,
							// along with one more progress-dialog dismissal.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									CommonUtil.dismissProgressDialog();
									pull_refresh_layout.onRefreshComplete();
								}
							}, 300);
						}
					});
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(worker).start();
	}

	/* (non-Javadoc)
	 * @see com.cylarel.gch.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_title_left:
			
			Intent i = getIntent();
			// Hands the latest total from pager back to the caller on the original intent; the
			// back key does the same.
			i.putExtra("counts",pager.counts);
			setResult(RESULT_OK, i);
			finish();
			
			break;
			//添加评论
		case R.id.comment_dynamic_rl:
			AddCommentOut addCommentOut = new AddCommentOut();
			addCommentOut.id=dynamicId;
			Intent intent = new Intent(RecordDynamicCommentsListActivity.this, EditCommentActivity.class);
			intent.putExtra("addCommentOut", addCommentOut);
			startActivityForResult(intent, 0x04);
			
			
			break;

		//排序
		case R.id.sord_ll:
			// Toggles between descending (2) and ascending (1) and swaps the icon to match; the
			// new order reaches the server with the next request.
			if (commendpage.orderFlag==2)
			{
				commendpage.orderFlag=1;
				sord_iv.setImageResource(R.drawable.rise);
			}
			else
			{
				commendpage.orderFlag=2;
				sord_iv.setImageResource(R.drawable.descending);
			}
			FirstRefresh.start(pull_refresh_layout, true);
			
			
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 0x01 from the edit screen, opened with request 0x04 for both new
		// comments and replies, submits a comment; anything else is ignored.
		if (resultCode == 0x01 && requestCode == 0x04)
		{
			AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
			submitComment(addCommentOut);
		}
	}
	
	/**
	 * 提交评论
	 * @param addCommentOut
	 */
	private void submitComment(final AddCommentOut addCommentOut)
	{
		Runnable worker = new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				try
				{
					dynamicService.addComment(addCommentOut);
					
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(RecordDynamicCommentsListActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							
							// After a successful submit the order is forced back to descending and
							// the list reloads and scrolls to the top.
							commendpage.orderFlag=2;
							sord_iv.setImageResource(R.drawable.descending);
							FirstRefresh.start(pull_refresh_layout, true);
							pull_refresh_layout.getRefreshableView().scrollTo(0, 0);
						}
					});
				}
				catch (BusinessException e)
				{
					CommonUtil.showNetIconToast(RecordDynamicCommentsListActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}
				finally
				{
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(worker).start();
	}
	
	/* (non-Javadoc)
	 * @see com.cylarel.gch.BaseActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		switch (keyCode){
		// The back key mirrors the title-bar back button, returning pager.counts before finishing;
		// every other key goes to BaseActivity.
		case KeyEvent.KEYCODE_BACK:
			
			Intent i = getIntent();
			i.putExtra("counts",pager.counts);
			setResult(RESULT_OK, i);
			finish();
			
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
