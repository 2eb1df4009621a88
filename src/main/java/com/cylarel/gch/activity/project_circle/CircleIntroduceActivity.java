/*
 * Shows one circle's introduction page. The circle id comes from the launching intent, and the
 * circle details plus a paged member list are loaded on background threads. Results are posted
 * back to the main thread through the handler to fill the header, the admin list and the member
 * list. The page also offers sharing and following or unfollowing. The request object
 * circleIntroduceOut carries the id and page number, while pager, users and circle keep the latest
 * response state that the refresh, share and follow handlers read.
 */
package com.cylarel.gch.activity.project_circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.CircleIntroMemberlistAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleIntroduceOut;
import com.cylarel.gch.entity.project_circle.DynamicUser;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.cylarel.gch.view.XListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CircleIntroduceActivity extends BaseActivity {

	/**
	 * Created as a field while the activity is constructed on the main thread, so the runnables
	 * the workers post through it run on the UI thread and may touch views.
	 */
	Handler handler = new Handler();
	PullToRefreshScrollView scroll_view;
	/**
	 * Holds members across pages: it is cleared when a response reports page 1 and appended to
	 * otherwise, and the same list object is handed to usersAdapter.
	 */
	public List<DynamicUser> users;
	TextView tv_title, circle_intro_name_tv;
	CircleService circleService = new CircleService();
	Circle circle;
	RoundImageView circle_intro_icon;
	TextView circle_intro_number_tv, circle_intro_intro_tv, circle_detail_follow_tv;
	Button btn_title_left, btn_title_right;
	RelativeLayout circle_detail_follow_rl;
	XListView circle_intro_admin_lv, circle_intro_menber_lv;
	CircleIntroduceOut circleIntroduceOut;
	/**
	 * Paging info from the latest response; it stays null until a load succeeds, which the pull-up
	 * handler checks before asking for another page.
	 */
	public PagerDto pager;
	ImageView circle_detail_follow_iv;
	CircleIntroMemberlistAdapter usersAdapter, adminsAdapter;
	UserDto user;
	LinearLayout circle_intro_member_rl;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_introduce);
		id = getIntent().getStringExtra("id");
		user = Sessions.getCurrentUser(this);
		// initVIew must run first because it creates circleIntroduceOut, which getDataFromServer
		// sends.
		initVIew();
		getDataFromServer();
	}

	private void initVIew() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		circle_intro_name_tv = (TextView) findViewById(R.id.circle_intro_name_tv);
		circle_intro_number_tv = (TextView) findViewById(R.id.circle_intro_number_tv);
		circle_intro_intro_tv = (TextView) findViewById(R.id.circle_intro_intro_tv);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		circle_intro_icon = (RoundImageView) findViewById(R.id.circle_intro_icon);
		circle_intro_admin_lv = (XListView) findViewById(R.id.circle_intro_admin_lv);
		circle_intro_menber_lv = (XListView) findViewById(R.id.circle_intro_menber_lv);
		scroll_view = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
		circle_intro_member_rl = (LinearLayout) findViewById(R.id.circle_intro_member_rl);
		circle_detail_follow_tv = (TextView) findViewById(R.id.circle_detail_follow_tv);
		circle_detail_follow_rl = (RelativeLayout) findViewById(R.id.circle_detail_follow_rl);
		btn_title_left.setOnClickListener(this);
		circle_detail_follow_rl.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
		circle_detail_follow_iv = (ImageView) findViewById(R.id.circle_detail_follow_iv);
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackgroundResource(R.drawable.share_circle_details);
		users = new ArrayList<DynamicUser>();
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which requests the next
		// page.
		scroll_view.setMode(PullToRefreshBase.Mode.BOTH);
		scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				circleIntroduceOut.page = 1;
				getDataFromServer();
				scroll_view.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The next page is requested only while pages remain, e.g. currentPage 2 of 3
				// moves the request to page 3, while 3 of 3 fetches nothing and just closes the
				// refresh indicator.
				if (pager != null && pager.currentPage < pager.pages) {
					circleIntroduceOut.page++;
					getDataFromServer();
				}
				scroll_view.onRefreshComplete();
			}
		});
		// The request starts at page 1 for the circle id read in onCreate; the refresh handlers
		// change its page before each later load.
		circleIntroduceOut = new CircleIntroduceOut();
		circleIntroduceOut.page = 1;
		circleIntroduceOut.id = id;
	}

	private void getDataFromServer() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread its own Looper, which is quit in finally so the thread
				// ends.
				Looper.prepare();
				try {
					// If the service returns null, no state changes and only the finally block
					// dismisses the progress dialog.
					CircleWrapper wraper = circleService.circleIntro(circleIntroduceOut);
					if (wraper != null) {
						circle = wraper.circle;
						pager = wraper.pager;
						// Clearing on page 1 stops a pull-down reload from listing members twice;
						// later pages append after the ones already loaded.
						if (pager.currentPage == 1) {
							users.clear();
						}
						users.addAll(circle.users);
						handler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtil.dismissProgressDialog();
								// For later pages only the member adapter is refreshed with the
								// longer list, while page 1 rebuilds the whole page and creates
								// usersAdapter in fillListData.
								if (pager.currentPage != 1) {
									usersAdapter.changeData(users);
								} else {
									fillListData();
								}
							}
						});
					}
				} catch (final BusinessException e) {
					// The exception's message is shown to the user as a network toast.
					CommonUtil.showNetIconToast(CircleIntroduceActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				} finally {
					CommonUtil.dismissProgressDialog();
					// The looper is quit, so the thread ends.
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Runs on the main thread through the handler and fills the title, icon, name, member count,
	 * introduction, both lists and the follow button from circle.
	 */
	private void fillListData() {
		tv_title.setText(circle.name + "详情");
		// An empty image path shows the default drawable; otherwise Picasso loads the URL from
		// Images.zoomToW200 and shows the same default until it arrives.
		if (Utils.stringIsNull(circle.image)) {
			circle_intro_icon.setImageResource(R.drawable.item_defaut_img);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Picasso.with(CircleIntroduceActivity.this).load(Images.zoomToW200(circle.image))
							.placeholder(R.drawable.item_defaut_img).into(circle_intro_icon);
				}
			});
		}
		TextUtil.setText(circle_intro_name_tv, circle.name);
		// The count is wrapped in parentheses, e.g. 25 persons becomes "(25)".
		TextUtil.setText(circle_intro_number_tv, "(" + circle.persons + ")");
		TextUtil.setText(circle_intro_intro_tv, circle.introduction);
		// The admin list gets an adapter only when the circle has at least one admin.
		if (circle.admins != null && circle.admins.size() > 0) {
			adminsAdapter = new CircleIntroMemberlistAdapter(this, circle.admins);
			circle_intro_admin_lv.setAdapter(adminsAdapter);
		}
		// With no members, both the member section and its list are hidden.
		if (users.size() > 0) {
			circle_intro_member_rl.setVisibility(View.VISIBLE);
			circle_intro_menber_lv.setVisibility(View.VISIBLE);
			usersAdapter = new CircleIntroMemberlistAdapter(this, users);
			circle_intro_menber_lv.setAdapter(usersAdapter);
		} else {
			circle_intro_member_rl.setVisibility(View.GONE);
			circle_intro_menber_lv.setVisibility(View.GONE);
		}
		// The icon and label follow circle.followed; followCircle and cancleFollowdCircle change
		// them together with the flag.
		if (circle.followed) {
			circle_detail_follow_iv.setImageResource(R.drawable.hook_details);
			circle_detail_follow_tv.setText("已关注");
		} else {
			circle_detail_follow_iv.setImageResource(R.drawable.plus);
			circle_detail_follow_tv.setText("关注");
		}
		scroll_view.scrollTo(0, 10);
		circle_intro_menber_lv.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// Sharing needs a loaded circle with a share URL. The invitation text starts with the
			// user's nickname only when logged in and the nickname is not empty; otherwise it uses
			// the generic first-person form.
			if (circle != null && !Utils.stringIsNull(circle.shareUrl)) {
				StringBuffer sb = new StringBuffer();
				if (Utils.isLogin(this)) {
					if (Utils.stringIsNull(user.nickname))
						sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
					else
						sb.append(user.nickname + "邀请你加入" + circle.name + "，赶快下载工程汇APP");
				} else
					sb.append("我邀请你加入" + circle.name + "，赶快下载工程汇APP");
				DialogUtils.shareDialog(circle.id, "", this, circle.shareUrl, sb.toString(), "我们都是志趣相投的建工人", circle.image);
			}
			break;
		case R.id.circle_detail_follow_rl:
			// Clicks before the first successful load are ignored, because following needs
			// circle.id.
			if (circle == null)
				break;
			// Unfollowing asks for confirmation first and the cancel callback does nothing, while
			// following starts at once.
			if (circle.followed) {
				DialogUtils.ShowMessageDialog(this, "提示", "确定取消关注？", "取消", "确定", new DialogUtils.DialogCancleBack() {
					@Override
					public void canclecallBack() {
					}
				}, new DialogUtils.DialogokBack() {
					@Override
					public void okcallBack() {
						cancleFollowdCircle();
					}
				});
			} else
				followCircle();
			break;
		default:
			break;
		}

	}

	/**
	 * Sends the follow request on a worker thread. On success, the posted runnable raises the
	 * count, switches the icon and label to the followed state, sets circle.followed and sets
	 * CircleDetailHomeActivity.isDataCHanged. On a BusinessException it only dismisses the dialog
	 * and shows the message.
	 */
	private void followCircle() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					circleService.followCircle(circle.id);
					handler.post(new Runnable() {
						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							// The local count is raised without reloading, e.g. 25 becomes 26 and
							// shows "(26)".
							circle.persons++;
							TextUtil.setText(circle_intro_number_tv, "(" + circle.persons + ")");
							circle_detail_follow_iv.setImageResource(R.drawable.hook_details);
							CommonUtil.showToast(CircleIntroduceActivity.this, "关注成功");
							circle_detail_follow_tv.setText("已关注");
							circle.followed = true;
							CircleDetailHomeActivity.isDataCHanged = true;
						}
					});
				} catch (final BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CircleIntroduceActivity.this, e.message);
				} finally {
					// The looper prepared at the start of run is quit here on both the success and
					// failure paths.
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Mirrors followCircle for unfollowing: on success it lowers the count, restores the plus icon
	 * and the follow label, and clears circle.followed.
	 */
	private void cancleFollowdCircle() {
		CommonUtil.showProgressDialog(this);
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
							// The local count is lowered without reloading, e.g. 26 becomes 25 and
							// shows "(25)".
							circle.persons--;
							TextUtil.setText(circle_intro_number_tv, "(" + circle.persons + ")");
							circle_detail_follow_iv.setImageResource(R.drawable.plus);
							CommonUtil.showToast(CircleIntroduceActivity.this, "取消关注成功");
							circle_detail_follow_tv.setText("关注");
							circle.followed = false;
							// The same flag is set here as after following, so a change in either
							// direction is recorded.
							CircleDetailHomeActivity.isDataCHanged = true;
						}
					});
				} catch (final BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CircleIntroduceActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}

}
