/*
 * Shows one circle's detail page. It takes the circle id from the launching intent, fetches the
 * circle from the server, and fills in the name, introduction, member count, member avatar grid
 * and follow button. Every tap goes through onClick: the follow button either follows the circle
 * or, after a confirmation, unfollows it, and a user who is not logged in is sent to login
 * instead. The member row opens the full member list, and two share targets build an invitation
 * text. Follow and unfollow run on worker threads and post their UI changes through the
 * main-thread handler, and the circle field is handed back to the caller as the result on back
 * press.
 */
package com.cylarel.gch.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.mine.PersonDataDetailActivity;
import com.cylarel.gch.adapter.circle.CircleMemberGridViewAdapter;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleServiceNew;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XGridView;

import retrofit2.Call;

/**
 * 圈子详情页面
 * 
 */
public class CIrcleDetailIntroduceActivity extends BaseFragmentActivity  {
	
	RelativeLayout circle_detail_add_frient_rl;
	
	RelativeLayout circle_detail_follow_rl;
	
	RelativeLayout circle_detail_all_member_rl;
	
	TextView circle_name_tv;
	
	TextView circle_intro_tv;
	
	TextView circle_detail_menber_tv;
	
	TextView circle_detail_follow_tv;
	
	XGridView circle_detail_menber_gv;
	
	ImageView circle_detail_follow_iv;
	
	CircleMemberGridViewAdapter zanGridViewAdapter;
	
	CircleServiceNew circleService = new CircleServiceNew();
	
	String id;
	
	/**
	 * Starts as a placeholder holding only the id and is replaced by the server copy in onSuccess;
	 * every click handler and the back-press result read it.
	 */
	Circle circle;
	
	UserDto user;
	
	/**
	 * Created with the activity on the main thread, so runnables posted from the follow and
	 * unfollow threads run on the UI thread.
	 */
	Handler handler = new Handler();
	
	private RequestManager glide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail_intro);
		glide = Glide.with(this);
		// The circle id from the launching intent; circleIntro uses it, and the member-list screen
		// receives it unchanged.
		id = getIntent().getStringExtra("id");
		user = Sessions.getCurrentUser(this);
		// The placeholder gives click handlers that read circle fields an object before the server
		// reply arrives.
		circle = new Circle();
		circle.id = id;
		initView();
		mTitle = "圈子详情";
	}
	
	ImageView ivRight;
	TextView tvTitle;
	private void initView(){
		ivRight = (ImageView) findViewById(R.id.ivRight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		circle_name_tv = (TextView) findViewById(R.id.circle_name_tv);
		circle_intro_tv = (TextView) findViewById(R.id.circle_intro_tv);
		circle_detail_menber_tv = (TextView) findViewById(R.id.circle_detail_menber_tv);
		circle_detail_follow_tv = (TextView) findViewById(R.id.circle_detail_follow_tv);
		circle_detail_menber_gv = (XGridView) findViewById(R.id.circle_detail_menber_gv);
		circle_detail_follow_iv = (ImageView) findViewById(R.id.circle_detail_follow_iv);
		circle_detail_add_frient_rl = (RelativeLayout) findViewById(R.id.circle_detail_add_frient_rl);
		circle_detail_follow_rl = (RelativeLayout) findViewById(R.id.circle_detail_follow_rl);
		circle_detail_all_member_rl = (RelativeLayout) findViewById(R.id.circle_detail_all_member_rl);
		
		// The activity itself listens for every clickable view here, and onClick dispatches by
		// view id.
		findViewById(R.id.lineLeft).setOnClickListener(this);
		ivRight.setOnClickListener(this);
		circle_detail_add_frient_rl.setOnClickListener(this);
		circle_detail_follow_rl.setOnClickListener(this);
		circle_detail_all_member_rl.setOnClickListener(this);
		
		
		ivRight.setImageResource(R.drawable.share_circle_details);
		tvTitle.setText("圈子详情");
		
		// The fetch starts only after the views are bound, because setValueToView writes into
		// them.
		getDataFromServer();
	}
	
	private Call<ResponseDto<CircleNewWrapper>> circleIntroCall;
	private void getDataFromServer(){
		CommonUtil.showProgressDialog(this);
		// Any request still outstanding is cancelled before a new one is issued, so only one intro
		// request is active at a time.
		if(circleIntroCall!=null)
			circleIntroCall.cancel();
		circleIntroCall = circleService.circleIntro(id, new RetrofitAPI.MyCallback<ResponseDto<CircleNewWrapper>>() {
			@Override
			public void onSuccess(ResponseDto<CircleNewWrapper> dto) {
				CircleNewWrapper wraper = dto.data;
				// A null data payload leaves the placeholder circle and the views unchanged;
				// onEndToDo also dismisses the progress dialog.
				if(wraper != null){
					circle = wraper.circle;
					CommonUtil.dismissProgressDialog();
					setValueToView();
				}
			}

			@Override
			public void onFailure(Throwable t) {
				// The throwable's message is shown in the network toast; the views keep whatever
				// they held before.
				CommonUtil.showNetIconToast(CIrcleDetailIntroduceActivity.this,t.getMessage());
			}

			@Override
			public void onEndToDo() {
				CommonUtil.dismissProgressDialog();
			}
		});
	}
	
	private void setValueToView(){
		TextUtil.setText(circle_name_tv, circle.name);
		TextUtil.setText(circle_intro_tv, circle.introduction);
		// The count comes from circle.persons with a "人" suffix, for example 12 becomes "12人".
		TextUtil.setText(circle_detail_menber_tv, circle.persons +"人");
		// The grid is set up only when the circle has at least one member; with no members the
		// grid keeps its earlier state.
		if(circle.users != null && circle.users.size()>0){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			circle_detail_menber_gv.setLayoutParams(params);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			// number of avatar columns that fit across the screen
			int columns =(screenWidth - Utils.dip2px(this,60))/Utils.dip2px(this,40);
			// Example at a density where dip2px triples: screenWidth=1080, (1080-180)/120 = 7 columns,
			// width (1080-8*30)/7 = 120px. The column count is zero below a 100dp screen width.
			circle_detail_menber_gv.setColumnWidth((screenWidth - (columns+1) * Utils.dip2px(this,10))/columns);
			// NO_STRETCH keeps the computed cell width, and AUTO_FIT lets the grid fit as many
			// such cells as the row allows, so columns only sizes each cell.
			circle_detail_menber_gv.setStretchMode(GridView.NO_STRETCH);
			circle_detail_menber_gv.setNumColumns(GridView.AUTO_FIT);
			zanGridViewAdapter = new CircleMemberGridViewAdapter(this, glide,circle.users);
			circle_detail_menber_gv.setAdapter(zanGridViewAdapter);
			circle_detail_menber_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			circle_detail_menber_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(CIrcleDetailIntroduceActivity.this,PersonDataDetailActivity.class);
					// The position indexes circle.users, the same list the adapter was built from,
					// so the tapped avatar opens that user's profile.
					intent.putExtra("id", circle.users.get(position).id);
					startActivity(intent);
				}
			});
		}
		// The follow text, icon and background are set in three places (here and in both success
		// callbacks), so any change must be made in all three.
		if(circle.followed){
			circle_detail_follow_tv.setText("已关注");
			circle_detail_follow_iv.setImageResource(R.drawable.followed_circle_home);
			circle_detail_follow_rl.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
		}else{
			circle_detail_follow_tv.setText("关注");
			circle_detail_follow_iv.setImageResource(R.drawable.follow_circle_home);
			circle_detail_follow_rl.setBackgroundColor(getResources().getColor(R.color.load_more_color));
		}
		
	}
	
	
	
	/**
	 * 关注圈子
	 */
	private void followCircle() {
		// followCircle is a blocking call that either returns or throws BusinessException, which
		// is why it runs on a separate thread.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Looper.prepare gives this worker thread a looper; it is quit in finally so
				// the thread ends.
				Looper.prepare();
				try {
					circleService.followCircle(circle.id);
					// The view changes go back to the main thread. Setting followed to true and
					// raising persons also changes the circle returned on back press.
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							circle_detail_follow_tv.setText("已关注");
							circle_detail_follow_iv.setImageResource(R.drawable.followed_circle_home);
							circle_detail_follow_rl.setBackgroundColor(getResources().getColor(R.color.yellow_bg));
							CommonUtil.showToast(CIrcleDetailIntroduceActivity.this, "关注成功");
							circle.followed = true;
							circle.persons ++;
						}
					});
				} catch (BusinessException e) {
					// On a business error, the dialog is dismissed and the message is shown
					// directly from this worker thread, not through the handler.
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CIrcleDetailIntroduceActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 取消关注
	 */
	private void cancleFollowdCircle() {
		// This mirrors followCircle but calls unFollowCircle, resets the button to its unfollowed
		// look, sets followed to false and lowers persons by one.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					circleService.unFollowCircle(circle.id);
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							circle_detail_follow_tv.setText("关注");
							circle_detail_follow_iv.setImageResource(R.drawable.follow_circle_home);
							circle_detail_follow_rl.setBackgroundColor(getResources().getColor(R.color.load_more_color));
							CommonUtil.showToast(CIrcleDetailIntroduceActivity.this, "取消关注成功");
							circle.followed = false;
							circle.persons --;
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CIrcleDetailIntroduceActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_detail_follow_rl://点击去关注
			// A user who is not logged in goes to LoginActivity with request code 200; this method
			// only starts that screen and does not retry the follow.
			if(Utils.isLogin(this)){
				if (circle.followed) {
					// Unfollowing asks for confirmation while following happens at once; only the
					// confirm callback calls cancleFollowdCircle, and the cancel callback does
					// nothing.
					DialogUtils.ShowMessageDialog(this, "提示","确定取消关注？", "取消","确定", new DialogUtils.DialogCancleBack() {
						
						@Override
						public void canclecallBack() {
							
						}
					}, new DialogUtils.DialogokBack() {
						
						@Override
						public void okcallBack() {
							cancleFollowdCircle();
						}
					});
				}else{
					followCircle();
				}
				
			}else{
				Intent loginIntent = new Intent(this,LoginActivity.class);
				startActivityForResult(loginIntent, 200);
			}
			break;
		case R.id.circle_detail_all_member_rl://点击查看所有成员
			Intent memberIntent = new Intent(this,CircleMembersActicity.class);
			// The id from the launching intent is passed on, not circle.id.
			memberIntent.putExtra("id", id);
			startActivity(memberIntent);
			break;
        case R.id.circle_detail_add_frient_rl:
			
			// Sharing needs the share link from the server copy of the circle; if the link is
			// empty the tap does nothing.
			if (!Utils.stringIsNull(circle.shareUrl)) {
				StringBuffer sb = new StringBuffer();
				if (Utils.isLogin(this)) {
					// user is re-read from the session here, since login may happen after onCreate.
					user = Sessions.getCurrentUser(this);
					// A missing nickname falls back to the same generic "我" invitation as a
					// logged-out user.
					if (Utils.stringIsNull(user.nickname)) {
						sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
					}else {
						sb.append(user.nickname + "邀请你加入" + circle.name + "，赶快下载工程汇APP");
					}
				}else {
					sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
				}
				// The share dialog receives the circle id, an empty second argument, the share
				// link, the invitation text, a fixed subtitle and the circle image.
				DialogUtils.shareDialog(circle.id, "",this, circle.shareUrl, sb.toString(), "我们都是志趣相投的建工人", circle.image);
			}
			
			break;
		case R.id.lineLeft:
			onBackPressed();
			break;
		case R.id.ivRight:
			// The title-bar share icon builds exactly the same invitation as
			// circle_detail_add_frient_rl, so keep both branches in step.
			if (!Utils.stringIsNull(circle.shareUrl)) {
				StringBuffer sb = new StringBuffer();
				if (Utils.isLogin(this)) {
					user = Sessions.getCurrentUser(this);
					if (Utils.stringIsNull(user.nickname)) {
						sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
					}else {
						sb.append(user.nickname + "邀请你加入" + circle.name + "，赶快下载工程汇APP");
					}
				}else {
					sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
				}
				DialogUtils.shareDialog(circle.id, "",this, circle.shareUrl, sb.toString(), "我们都是志趣相投的建工人", circle.image);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The launching intent is reused as the result and carries the circle, so the caller gets
		// the updated follow flag and count; this must happen before super.onBackPressed finishes
		// the activity.
		Intent intent = getIntent();
		intent.putExtra("circle", circle);
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}
	
}
