/*
 * Shows one person's profile page, chosen by the "id" string extra, together with that person's
 * paged posts. getFriend loads the profile on a worker thread and then calls getAllDynamic, which
 * loads post pages into the shared dynamics list. Every worker hands its results to the main
 * thread through the one Handler, and only those posted runnables touch views. The
 * friend.relationship string ("STRANGER", "REQUEST_FRIEND" or "FRIEND") decides which bottom
 * button and title-right icon appear. Add, reject, agree and delete update that string locally
 * after the server call succeeds. Star, unstar and comment results update the list in memory, not
 * by reloading it.
 */
package com.cylarel.gch.activity.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.DynamicDetailActivity;
import com.cylarel.gch.adapter.project_circle.DynamicForListViewAdapter;
import com.cylarel.gch.api.connection.ConnectionWrapper;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.AddFriend;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.connection.ConnectionService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.PopupUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.FlowLayout;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料详情页面
 *
 */
public class PersonalDataDeatailActivity extends BaseActivity{
	/**
	 * Request object for the post list: uid is the profile id and page is the 1-based page to
	 * fetch next.
	 */
	DynamicService dynamicService = new DynamicService();
	DynamicForListViewAdapter adapter;
	/**
	 * Paging state from the last server reply; it is replaced wholesale in getAllDynamic and read
	 * by pull-up to decide whether more pages exist.
	 */
	private PagerDto pager = new  PagerDto();
	DynamicOut dynamicOut;
	/**
	 * Backing list shared with the adapter; it is changed only inside handler posts and UI
	 * callbacks, so it is only touched on the main thread.
	 */
	List<Dynamic> dynamics;
	/**
	 * Created in a field initializer while the activity is built on the main thread, so posts to
	 * it run on the main thread.
	 */
	Handler handler = new Handler();
	String id;
	ConnectionService connectionService = new ConnectionService();
	Friend friend;
	UserDto user;
	/**
	 * Copy of friend.tags kept so addFlowlayout can read a tag by index.
	 */
	String[] tags;
	
	// 选项卡
	XListView person_data_lv;
	LinearLayout person_data_msg_ll;
	/** 标题栏 */
	Button btn_title_left,btn_title_right ;
	TextView tv_title;
	PullToRefreshScrollView pull_refresh_layout;
	/** 好友操作弹出框  */
	PopupWindow  popupWindow ;

	RoundImageView personal_data_icon_iv;
	TextView personal_data_publish_name_tv;
	ImageView tvBlackV;
	ImageView personal_data_publish_type_tv;
	TextView personal_data_publish_job_tv ;
	TextView personal_data_publish_addr_tv ;
	TextView personal_data_dynamics_tv ; // 动态
	
	
	TextView personal_data_phone_tv ; // 手机
	TextView personal_data_addr_tv ; // 地址
	TextView personal_data_email_tv ; // 邮箱
	TextView personal_data_webset_tv ; // 网址
	TextView personal_data_msg_tv ; // 消息
	LinearLayout personal_data_tag_ll ; // 标签

	FlowLayout  person_data_tag_flow ;
	
	View personal_data_dynamics_view ;
	View personal_data_msg_view ;
	LinearLayout bottom_two_bt_ll ;
	Button personal_data_refuse_bt ;
	Button personal_data_bt ;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);

		// The profile's user id; every service call in this class targets it, and it is compared
		// with the logged-in user's id to detect one's own page.
		id = getIntent().getStringExtra("id");
		findVIewById();
		initVIew();
	}
	
	private void findVIewById(){
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("个人资料");
		pull_refresh_layout =  (PullToRefreshScrollView)findViewById(R.id.pull_refresh_layout);
	
		personal_data_icon_iv =  (RoundImageView)findViewById(R.id.personal_data_icon_iv);

		personal_data_publish_name_tv = (TextView)findViewById(R.id.personal_data_publish_name_tv);
		tvBlackV = (ImageView)findViewById(R.id.tvBlackV);
		
		personal_data_publish_type_tv = (ImageView)findViewById(R.id.personal_data_publish_type_tv);
		personal_data_publish_job_tv = (TextView)findViewById(R.id.personal_data_publish_job_tv) ;
		personal_data_publish_addr_tv = (TextView)findViewById(R.id.personal_data_publish_addr_tv) ;
		personal_data_dynamics_tv = (TextView)findViewById(R.id.personal_data_dynamics_tv) ; 
		
		personal_data_phone_tv  = (TextView)findViewById(R.id.personal_data_phone_tv) ;
		personal_data_addr_tv  = (TextView)findViewById(R.id.personal_data_addr_tv) ;
		personal_data_email_tv  = (TextView)findViewById(R.id.personal_data_email_tv) ;
		personal_data_webset_tv  = (TextView)findViewById(R.id.personal_data_webset_tv) ;
		personal_data_msg_tv = (TextView)findViewById(R.id.personal_data_msg_tv) ;
		personal_data_tag_ll  = (LinearLayout)findViewById(R.id.personal_data_tag_ll) ;
		

		person_data_tag_flow = (FlowLayout)findViewById(R.id.person_data_tag_flow);
		
		personal_data_dynamics_view = findViewById(R.id.personal_data_dynamics_view);
		personal_data_msg_view = findViewById(R.id.personal_data_msg_view );
		
		person_data_lv = (XListView)findViewById(R.id.person_data_lv);
		person_data_msg_ll = (LinearLayout)findViewById(R.id.person_data_msg_ll);
		
		personal_data_bt = (Button)findViewById(R.id.personal_data_bt);
		personal_data_refuse_bt = (Button)findViewById(R.id.personal_data_refuse_bt);
		bottom_two_bt_ll = (LinearLayout)findViewById(R.id.bottom_two_bt_ll);
		
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		personal_data_refuse_bt.setOnClickListener(this);
		personal_data_bt.setOnClickListener(this);
		personal_data_msg_tv.setOnClickListener(this);
		personal_data_dynamics_tv.setOnClickListener(this);
	}
	
	private void initVIew(){
		user = Sessions.getCurrentUser(PersonalDataDeatailActivity.this);
		dynamics = new ArrayList<Dynamic>();
		dynamicOut = new DynamicOut();
		dynamicOut.uid = id;
		dynamicOut.page = 1;
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		pull_refresh_layout.setMode(PullToRefreshBase.Mode.BOTH);        
		pull_refresh_layout.setOnRefreshListener(new  PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resetting the local pager too means a pull-up before the reply arrives still
				// counts from page 1.
				pager.currentPage = 1;
				dynamicOut.page = 1;
				getAllDynamic();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Fetch only while pages remain; e.g. currentPage 2 of pages 3 requests page 3,
				// while currentPage 3 of 3 requests nothing.
				if(pager.currentPage < pager.pages){
					dynamicOut.page = pager.currentPage +1;
					getAllDynamic();
				}
				// Ends the pull-up spinner at once, whether or not a request was started; a
				// fetched page also ends it when it arrives.
				pull_refresh_layout.onRefreshComplete();
			}
		});
		// Opens on the posts tab.
		initTextTab(0);
		
		adapter = new DynamicForListViewAdapter(this, dynamics);
		person_data_lv.setAdapter(adapter);
		adapter.setOnItemClickListener(new DynamicForListViewAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, Dynamic entity) {
				Intent intent = new Intent(PersonalDataDeatailActivity.this,DynamicDetailActivity.class);
				intent.putExtra("id", entity.id);
				// The detail screen's result comes back as DATA_CHANGED and replaces this entry in
				// onActivityResult.
				startActivityForResult(intent, DATA_CHANGED);
			}
		});
		adapter.setOnStarClickListener(new DynamicForListViewAdapter.OnStarClickListener() {
			@Override
			public void onClick(int position, Dynamic entity) {
				// The entity's current stared flag picks the toggle direction; the handlers then
				// flip it on success.
				if(entity.stared==true){
					unstarDynamic(entity, position);
				}else{
					starDynamic(entity, position);
				}
			}
		});
		initpopup();
		// Starts the load chain: profile first, then posts.
		getFriend();
	}
	
	/**
	 * 获取好友–根据id
	 */
	private void getFriend(){
		// This dialog is dismissed by getAllDynamic's delayed post, not here.
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Gives the worker a Looper so CommonUtil calls made on it have one.
				Looper.prepare();
				try {
					ConnectionWrapper wrapper = connectionService.getFrindById(id);
					if (null != wrapper) {
						// Assigned on the worker but only read by the posted runnable and later
						// clicks on the main thread.
						friend = wrapper.friend;
						if (null != friend) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									setValueToVIew();
								}
							});
						}
					}
					// Posts load whether the profile request succeeds, returns null, or fails,
					// because both this path and the catch call getAllDynamic.
					getAllDynamic();
				} catch (BusinessException e) {
					e.printStackTrace();
					getAllDynamic();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	private void setValueToVIew(){
		
		// An empty or missing photo shows the default avatar; otherwise Picasso loads the
		// Images.zoomToW200 URL with the avatar as placeholder.
		if (!Utils.stringIsNull(friend.photo)) {
			Picasso.with(PersonalDataDeatailActivity.this).load(Images.zoomToW200(friend.photo))
			.placeholder(R.drawable.default_avatar).into(personal_data_icon_iv);
		} else {
			personal_data_icon_iv.setImageResource(R.drawable.default_avatar);
		}
		TextUtil.setText(personal_data_publish_name_tv, friend.nickname);
		// Shows the badge image only when the friend is marked identified.
		if(friend != null && friend.identified){
			tvBlackV.setVisibility(View.VISIBLE);
		}else{
			tvBlackV.setVisibility(View.GONE);
		}
		Utils.friendCertifacateJudge(friend, personal_data_publish_type_tv, personal_data_publish_job_tv);
		
		// Each tag becomes one chip in the flow layout; with null or zero tags the whole tag row
		// is hidden.
		if(friend.tags != null && friend.tags.length > 0){
			personal_data_tag_ll.setVisibility(View.VISIBLE);
			tags = friend.tags;
			for (int i = 0; i < friend.tags.length; i++) {
				addFlowlayout(i);
			}
		}else{
			personal_data_tag_ll.setVisibility(View.GONE);
		}
		// On one's own profile there is nothing to add or report, so both the bottom buttons and
		// the title-right button are hidden.
		if(id.equals(user.id)){
			bottom_two_bt_ll.setVisibility(View.GONE);
			btn_title_right.setVisibility(View.GONE);
		}else{
			bottom_two_bt_ll.setVisibility(View.VISIBLE);
			btn_title_right.setVisibility(View.VISIBLE);
			// Maps the relationship to the bottom button text and title icon. Requested shows a
			// label only; stranger offers add and report; friend offers chat and the more menu.
			// Any other value leaves the layout defaults.
			if( friend.relationship.equals("REQUEST_FRIEND")){
				personal_data_refuse_bt.setVisibility(View.GONE);//两个按钮
				personal_data_bt.setText("已请求");
				btn_title_right.setBackgroundResource(R.drawable.report_with_word);
			}else if( friend.relationship.equals("STRANGER")){
				personal_data_bt.setVisibility(View.VISIBLE);// 一个按钮
				personal_data_refuse_bt.setVisibility(View.GONE);//两个按钮
				personal_data_bt.setText("添加人脉");
				btn_title_right.setBackgroundResource(R.drawable.report_with_word);
			}else if(  friend.relationship.equals("FRIEND")){
				personal_data_bt.setVisibility(View.VISIBLE);// 一个按钮
				personal_data_refuse_bt.setVisibility(View.GONE);//两个按钮
				personal_data_bt.setText("发消息");
				btn_title_right.setBackgroundResource(R.drawable.more_popup);
			}
		}
		// Contact fields are filled only when a contact block exists; otherwise the layout's text
		// stays.
		if(friend.contact!=null){
			TextUtil.setText(personal_data_phone_tv, friend.contact.mobile);
			TextUtil.setText(personal_data_email_tv, friend.contact.email);
			TextUtil.setText(personal_data_webset_tv, friend.contact.website);
			TextUtil.setText(personal_data_addr_tv, friend.contact.address);
		}
		
		
	}
	
	
	/**
	 * 添加人脉相关
	 */
	private void addFriend(){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					 // Sends the request; the following lines run only if it does not throw.
					 connectionService.addFrind(new  AddFriend(id));
					 handler.post(new Runnable() {
						@Override
						public void run() {
							// Updating the relationship makes later taps on the bottom button do
							// nothing, because onClick skips REQUEST_FRIEND.
							friend.relationship = "REQUEST_FRIEND";
						}
					 });
					 CommonUtil.showToast(PersonalDataDeatailActivity.this, getString(R.string.request_friend));
					 CommonUtil.dismissProgressDialog();
				} catch (BusinessException e) {
					CommonUtil. showNetIconToast(PersonalDataDeatailActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}catch (Exception e) {
					System.out.println(e.toString());
				}finally{
					
					// Posted after the relationship update on the same main-thread queue, so this
					// check runs after it and sees "REQUEST_FRIEND" only when the request went
					// through.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The label changes only once the request has been sent.
							if("REQUEST_FRIEND".equals(friend.relationship)){
								personal_data_bt.setText("已申请添加人脉");
							}
						}
					});
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**拒绝加好友*/
	private void rejectAddFrind(){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// On success the worker posts a runnable that hides the button row and marks
					// the person a stranger again.
					connectionService.rejectAddFrind(id);
					handler.post(new Runnable() {
						@Override
						public void run() {
							bottom_two_bt_ll.setVisibility(View.GONE);
							friend.relationship = "STRANGER";
							CommonUtil.dismissProgressDialog();
						}
					});
				} catch (BusinessException e) {
					CommonUtil. showNetIconToast(PersonalDataDeatailActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}finally{
					Looper.myLooper().quitSafely();
					Looper.loop();
					CommonUtil.dismissProgressDialog();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**同意加好友*/
	private void agreeAddFrind(){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// On success the worker posts a runnable that switches to the single "发消息"
					// button and sets FRIEND, so the next tap on it opens a chat.
					connectionService.agreeAddFrind(id);
					handler.post(new Runnable() {
						@Override
						public void run() {
							bottom_two_bt_ll.setVisibility(View.VISIBLE);
							personal_data_bt.setVisibility(View.VISIBLE);
							personal_data_refuse_bt.setVisibility(View.GONE);
							personal_data_bt.setText("发消息");
							friend.relationship = "FRIEND";
							CommonUtil.dismissProgressDialog();
						}
					});
				} catch (BusinessException e) {
					CommonUtil. showNetIconToast(PersonalDataDeatailActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				}finally{
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Adds one read-only chip for tags[num] to the flow layout; it is called once per tag, so the
	 * chips appear in array order.
	 */
	private void addFlowlayout(int num){
		
		// Every chip is 30dp high with 5dp left and right margins, converted to pixels for this
		// screen.
		int ranHeight = Utils.dip2px(this, 30);
	 	ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
	 			ViewGroup.LayoutParams.WRAP_CONTENT, ranHeight);
	 	lp.setMargins(Utils.dip2px(PersonalDataDeatailActivity.this, 5), 0, Utils.dip2px(PersonalDataDeatailActivity.this, 5), 0);
	 	View view =  LayoutInflater.from(PersonalDataDeatailActivity.this).inflate(R.layout.item_publish_tag, null);
	 	TextView  publish_content_tv = (TextView) view.findViewById(R.id.publish_content_tv);
	 	ImageView  publish_delete_tag_iv = (ImageView) view.findViewById(R.id.publish_delete_tag_iv);
	 	RelativeLayout publish_tag_rl = (RelativeLayout) view.findViewById(R.id.publish_tag_rl);
	 	
	 	publish_content_tv.setTextColor(getResources().getColor(R.color.white));
	 	publish_content_tv.setText(tags[num]);
	 	publish_tag_rl.setBackgroundResource(R.drawable.label_box_data);
	 	// The delete icon in the shared tag item layout is hidden because tags on this page are
	 	// read-only.
	 	publish_delete_tag_iv.setVisibility(View.GONE);
	 	person_data_tag_flow.addView(view, lp);
	}
	
	/**
	 * num 0 selects the posts tab (list shown, posts label highlighted); any other value selects
	 * the message tab with its panel shown. The two labels swap the load_more_color and
	 * no_data_color.
	 */
	private void initTextTab(int num){
		if(num==0){
			personal_data_dynamics_view.setVisibility(View.VISIBLE);
			personal_data_msg_view.setVisibility(View.GONE);
			personal_data_dynamics_tv.setTextColor(getResources().getColor(R.color.load_more_color));
			personal_data_msg_tv.setTextColor(getResources().getColor(R.color.no_data_color));
			person_data_lv.setVisibility(View.VISIBLE);
			person_data_msg_ll.setVisibility(View.GONE);
		}else{
			personal_data_dynamics_view.setVisibility(View.GONE);
			personal_data_msg_view.setVisibility(View.VISIBLE);
			personal_data_dynamics_tv.setTextColor(getResources().getColor(R.color.no_data_color));
			personal_data_msg_tv.setTextColor(getResources().getColor(R.color.load_more_color));
			person_data_lv.setVisibility(View.GONE);
			person_data_msg_ll.setVisibility(View.VISIBLE);
		}
		pull_refresh_layout.scrollTo(0, 20);
		person_data_lv.setFocusable(false);
	}
	/**
	 * 动态相关
	 */
	private void getAllDynamic(){
		Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							// Fetches the page named by dynamicOut.page; a null wrapper posts
							// nothing, leaving the list as it was.
							final DynamicWrapper wraper = dynamicService.getallTweet(dynamicOut);
							if (null != wraper) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										pager = wraper.pager;
										// Page 1 replaces the list and later pages append. E.g.
										// page 1 with 10 posts gives 10, and page 2 with 10 more
										// gives 20 and the label "动态20". The label counts loaded
										// posts, not a server total.
										if (pager.currentPage == 1) {
											dynamics.clear();
										}
										dynamics.addAll(wraper.tweets);
										pull_refresh_layout.onRefreshComplete();
										personal_data_dynamics_tv.setText("动态"+dynamics.size());
										if(adapter == null){
											adapter = new DynamicForListViewAdapter(PersonalDataDeatailActivity.this, dynamics);
											person_data_lv.setAdapter(adapter);
										}else{
											adapter.notifyDataSetChanged();
										}
									}
								});
							}
						} catch (BusinessException e) {
							CommonUtil.showNetIconToast(PersonalDataDeatailActivity.this,e.message);
						}finally{
							// The 1.5 s delay also covers the dialog opened by getFriend, which
							// has no dismiss of its own.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									CommonUtil.dismissProgressDialog();
								}
							}, 1500);
							// The looper is quit first, so Looper.loop() runs what is already
							// queued and returns, and the thread ends with the request.
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}
				};
				new Thread(runnable).start();
	}
	
	/** 处理评论返回 */
	public static final int 	COMMENT = 2;
	/**
	 * COMMENT and DATA_CHANGED are request codes. COMMENT is handled only with result code 1, and
	 * DATA_CHANGED only with RESULT_OK.
	 */
	public static final int	    DATA_CHANGED=3;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && requestCode == COMMENT) {
			// Expects the returned intent to carry the comment under "addCommentOut"; it is then
			// submitted from here, not by the screen that produced it.
			AddCommentOut addCommentOut = (AddCommentOut) data.getSerializableExtra("addCommentOut");
			submitComment(addCommentOut);
		}
		if (resultCode == RESULT_OK&& requestCode == DATA_CHANGED) {
			Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
			// Swaps in the edited post at the same index: inserting shifts the old entry to i+1,
			// which is then removed. E.g. [A,B,C] with B' at i=1 becomes [A,B',B,C], then
			// [A,B',C]. Only the first id match is replaced.
			for (int i = 0; i < dynamics.size(); i++) {
				if(dynamics.get(i).id.equals(dynamic.id)){
					dynamics.add(i, dynamic);
					dynamics.remove(i+1);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
	
	/**提交评论*/
	private void submitComment(final AddCommentOut addCommentOut) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Needed because Toast.makeText at the end of the try is shown from this worker
				// thread, and Android requires a Looper there.
				Looper.prepare();
				try {
					dynamicService.addComment(addCommentOut);
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < dynamics.size(); i++) {
								if(addCommentOut.id.equals(dynamics.get(i).id)){
									// Bumps the count locally instead of reloading the post.
									dynamics.get(i).comments++;
									// With more than five loaded comments only the count is
									// refreshed; with five or fewer the first comment page is
									// fetched again so the new comment appears. E.g. 3 loaded
									// leads to a refetch, 6 does not.
									if(dynamics.get(i).commentz.size() > 5){
										adapter.notifyDataSetChanged();
									}else{
										getMoreCOmment(dynamics.get(i).id);
									}
									break;
								}
							}
						}
					});
					// Shown from the worker after the request succeeds, so it may appear before
					// the posted list update runs.
					Toast.makeText(PersonalDataDeatailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(PersonalDataDeatailActivity.this,e.message);
					CommonUtil.dismissProgressDialog();
				}finally{
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**获取评论列表*/
	private void getMoreCOmment(final String dynamic_id) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					final List<DynamicCommentz> comments = new ArrayList<DynamicCommentz>();
					// Copies the first page of comments into a final local list so the posted
					// runnable can use it after the worker moves on.
					comments.addAll(dynamicService.moreComment(dynamic_id, new CommendPager(1)).comments);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Has no break, so every post with this id gets its comment list
							// replaced.
							for (int i = 0; i < dynamics.size(); i++) {
								if(dynamic_id.equals(dynamics.get(i).id)){
									dynamics.get(i).commentz.clear();
									dynamics.get(i).commentz.addAll(comments);
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(PersonalDataDeatailActivity.this,e.message);
					CommonUtil.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	/**点赞*/
	private void starDynamic(final Dynamic dynamic, final int position){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Runs before any local change, so a failed star leaves the post untouched.
					dynamicService.dynamicStar(dynamic.id);
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Uses the adapter position, which assumes the list has not been
							// reordered or reloaded since the tap.
							dynamics.get(position).stared = true;
							dynamics.get(position).stars = dynamics.get(position).stars+1;
							// Adds the current user to the post's likers, built from the session
							// user's id, display name and photo, so the list shows the new like
							// without a reload.
							Friend dynamicStarz = new Friend(user.id,Utils.getUserNickname(PersonalDataDeatailActivity.this, user), user.photo);
							if(dynamics.get(position).starz == null){
								dynamics.get(position).starz = new ArrayList<Friend>();
							}
							dynamics.get(position).starz.add(dynamicStarz);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(PersonalDataDeatailActivity.this,e.message);
					CommonUtil.dismissProgressDialog();
				}finally{
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	/**取消点赞*/
	private void unstarDynamic(final Dynamic dynamic, final int position){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					dynamicService.dynamicunstar(dynamic.id);
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {
						@Override
						public void run() {
							dynamics.get(position).stared = false;
							dynamics.get(position).stars = dynamics.get(position).stars-1;
							List<Friend> dynamicStarzs = dynamics.get(position).starz;
							// Removes only the first liker entry whose id matches the current
							// user.
							for (int i = 0; i < dynamicStarzs.size(); i++) {
								if(dynamicStarzs.get(i).id.equals(user.id)){
									dynamicStarzs.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(PersonalDataDeatailActivity.this,e.message);
					CommonUtil.dismissProgressDialog();
				}finally{
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	
	
	
	/**
	 *  点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			// Returns the launching intent with the logged-in user's relationship and id under
			// RESULT_OK before closing.
			Intent intent =getIntent();
			intent.putExtra("relationship", user.relationship);
			intent.putExtra("id", user.id);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.btn_title_right:
			// The title-right button does nothing on one's own profile. For a friend it opens the
			// menu (delete or report); for anyone else it files a report at once.
			if(!user.id.equals(id)){
				if( friend.relationship.equals("FRIEND")){
					popupWindow.showAsDropDown(v, 10, 0);
				}else {
					// Files an ACCUSATIONA action against a USER-type entity for this profile id.
					submitProject(this, ProjectEntity.ActionType.ACCUSATIONA.getCode(), new ProjectEntity(id, ProjectEntity.Type.USER.getCode()));
				}
			}
			break;
		case R.id.personal_data_refuse_bt:
			rejectAddFrind();
			break;
		case R.id.personal_data_bt:{
			// Friend opens a private chat with this id and nickname. Stranger (or any other value
			// besides "REQUEST_FRIEND") sends a friend request. An already sent request makes the
			// tap do nothing.
			if( friend.relationship.equals("FRIEND")){
				/**跳转到消息页面*/
				RongIM.getInstance().startPrivateChat(this, id, friend.nickname);
			}else if( !friend.relationship.equals("REQUEST_FRIEND")){
				addFriend();
			}
		}
			break;
		case R.id.personal_data_dynamics_tv:
			initTextTab(0);
			break;
		case R.id.personal_data_msg_tv:
			initTextTab(1);
			break;
		default:
			break;
		}
	}
	/** 设置下拉列表*/
	String[] popupStr = new String[]{"删除好友","举报"};
	
	public void initpopup(){
		popupWindow  = PopupUtils.getListPopupWindow(PersonalDataDeatailActivity.this, popupStr, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					deleteFriend();
					break;
				case 1:
					// The listener's long parameter named id hides the field here, so the profile
					// id is read through the activity reference.
					submitProject(PersonalDataDeatailActivity.this,ProjectEntity.ActionType.ACCUSATIONA.getCode(),new ProjectEntity(PersonalDataDeatailActivity.this.id, ProjectEntity.Type.USER.getCode()));
					break;

				default:
					break;
				}
				// Closes the menu after either action.
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**删除好友*/
	private void deleteFriend(){
		CommonUtil.showProgressDialog(PersonalDataDeatailActivity.this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Only a successful delete reaches the posted reset below.
					connectionService.deleteFriend(id);
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Puts the screen back into the stranger state, so the bottom button
							// adds again and the title button reports instead of opening the menu.
							friend.relationship = "STRANGER";
							personal_data_bt.setVisibility(View.VISIBLE);
							personal_data_refuse_bt.setVisibility(View.GONE);
							personal_data_bt.setText("添加人脉");
							btn_title_right.setBackgroundResource(R.drawable.report_with_word);
						}
					});
				} catch (BusinessException e) {
					CommonUtil. showNetIconToast(PersonalDataDeatailActivity.this, e.message);
				}finally{
					CommonUtil.dismissProgressDialog();
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}
	

}
