/*
 * Shows one project circle's home screen: a header with icon, name, member count, introduction and
 * follow state, a rotating notice title, and a paged list of the circle's posts with star toggles.
 * onCreate reads the circle id from the intent, then getCircleHome starts two background requests
 * side by side. One loads the circle and its notices, the other loads page 1 of posts, and each
 * posts its results to the UI thread through the shared handler. Follow, unfollow, star and unstar
 * each run a request on a new thread and, on success, update circle or dynamics on the UI thread.
 * The static isDataCHanged flag records a follow change, so leaving through back or the title
 * button returns the updated circle with RESULT_OK.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.NoticeDetailActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.adapter.project_circle.DynamicListAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.api.project_circle.DynamicWrapper;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.connection.Friend;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.project_circle.Notice;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.service.project_circle.DynamicService;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailHomeActivity extends BaseActivity implements
		BGARefreshLayout.BGARefreshLayoutDelegate {
	LinearLayout circle_detail_notice_ll;
	RelativeLayout circle_detail_top_rl;
	RoundImageView circle_detail_icon;
	TextView circle_detail_name_tv, circle_detail_number_tv,
			circle_detail_intro_tv, circle_detail_notice_title_tv,tv_title,circle_detail_follow_tv;
	RecyclerView main_list;
	BGARefreshLayout pull_refresh_layout;
	RelativeLayout circle_detail_follow_rl;
	Button btn_title_left;
	ImageView circle_detail_follow_iv;
	/**
	 * Backing list handed to the adapter. getDynamicByCid fills it and the star handlers edit
	 * entries in place, both from runnables posted to the UI thread.
	 */
	List<Dynamic> dynamics;
	/**
	 * Set from the circle-home response and null until that request returns a wrapper. onClick,
	 * followCircle, cancleFollowdCircle and the back paths all read it.
	 */
	Circle circle;
	CircleService circleService = new CircleService();
	DynamicService dynamicService = new DynamicService();
	Handler handler = new Handler();
	DynamicListAdapter adapter;
	UserDto user;
	DynamicOut dynamicOut;
	/**
	 * Paging info from the last post response. Load-more compares currentPage with pages to decide
	 * whether another page exists.
	 */
	private PagerDto pager = new PagerDto();
	/**
	 * Notices of the circle. getCircleHome refills it, and fillBannersData and the rotation read
	 * it.
	 */
	List<Notice> notices;
	String id;
	/**
	 * Static, so every instance shares it. onCreate resets it to false and a successful follow or
	 * unfollow sets it to true.
	 */
	public static boolean isDataCHanged = false;
	private Handler slideHandler;
	/**
	 * Counts rotation ticks. It grows by one per tick when there are two or more notices and is
	 * not reset when autoPlaySlide runs again, so a new rotation continues from the old count.
	 */
	private int slideI;
	private Runnable slideRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail_home);
		id = getIntent().getStringExtra("id");
		isDataCHanged = false;
		initView();
		getCircleHome();

	}

	/**
	 * Binds views, registers this activity as click and refresh delegate, and builds the adapter
	 * over the dynamics list.
	 */
	private void initView() {
		notices = new ArrayList<>();
		circle_detail_notice_ll = (LinearLayout) findViewById(R.id.circle_detail_notice_ll);
		circle_detail_top_rl = (RelativeLayout) findViewById(R.id.circle_detail_top_rl);
		circle_detail_icon = (RoundImageView) findViewById(R.id.circle_detail_icon);
		circle_detail_name_tv = (TextView) findViewById(R.id.circle_detail_name_tv);
		circle_detail_number_tv = (TextView) findViewById(R.id.circle_detail_number_tv);
		circle_detail_intro_tv = (TextView) findViewById(R.id.circle_detail_intro_tv);
		circle_detail_notice_title_tv = (TextView) findViewById(R.id.circle_detail_notice_title_tv);
		main_list = (RecyclerView) findViewById(R.id.main_list);
		pull_refresh_layout = (BGARefreshLayout) findViewById(R.id.pull_refresh_layout);
		circle_detail_follow_rl = (RelativeLayout) findViewById(R.id.circle_detail_follow_rl);
		tv_title = (TextView) findViewById(R.id.tv_title);
		circle_detail_follow_tv = (TextView) findViewById(R.id.circle_detail_follow_tv);
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		circle_detail_follow_iv = (ImageView) findViewById(R.id.circle_detail_follow_iv);
		main_list.setHasFixedSize(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		main_list.setLayoutManager(layoutManager);
		pull_refresh_layout.setDelegate(this);
		BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(
				this, true);
		pull_refresh_layout.setRefreshViewHolder(refreshViewHolder);
		refreshViewHolder.setLoadingMoreText("努力加载中...");
		circle_detail_top_rl.setOnClickListener(this);
		circle_detail_follow_rl.setOnClickListener(this);
		btn_title_left.setOnClickListener(this);
		user = Sessions.getCurrentUser(this);
		dynamics = new ArrayList<>();
		// Request parameters for post pages. cid is the circle id from the intent, and the refresh
		// callbacks rewrite page before each fetch.
		dynamicOut = new DynamicOut();
		dynamicOut.cid = id;
		dynamicOut.page = 1;
		// The adapter gets this same list object, so later edits to dynamics show after a notify
		// call.
		adapter = new DynamicListAdapter(this, dynamics, null);
		adapter.setOnItemClickListener(new DynamicListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position, Dynamic entity) {
				Intent intent = new Intent(CircleDetailHomeActivity.this,
						DynamicDetailActivity.class);
				intent.putExtra("id", entity.id);
				startActivity(intent);
			}
		});
		adapter.setOnStarClickListener(new DynamicListAdapter.OnStarClickListener() {
			@Override
			public void onClick(int position, Dynamic entity) {
				// Chooses by the item's current stared flag. The star handlers flip that flag only
				// after the server call succeeds.
				if (entity.stared) {
					unstarDynamic(entity, position);
				} else {
					starDynamic(entity, position);
				}

			}
		});
		main_list.setAdapter(adapter);

	}

	/**
	 * Shows the progress dialog, then loads circle details on one thread while getDynamicByCid
	 * loads posts on another. Only the posts request dismisses the dialog, not this one.
	 */
	private void getCircleHome() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Gives the worker thread its own message queue. Looper.loop in finally runs what is
				// already queued and returns, since the looper is quit just before it.
				Looper.prepare();
				try {
					CircleWrapper wraper = circleService.getcircleHome(id);
					// A null wrapper leaves circle and the header unchanged and shows no message.
					if (wraper != null) {
						circle = wraper.circle;
						// notices is refilled on the worker thread before fillBannersData is
						// posted, so the UI code reads the new list.
						notices.clear();
						if (circle.notices!= null) {
							notices.addAll(circle.notices);
						}
						handler.post(new Runnable() {

							@Override
							public void run() {
								fillBannersData();
							}
						});
					}
				} catch (BusinessException e) {
					// Shows the service's error message. Closing the dialog is left to the posts
					// request.
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
		getDynamicByCid();
	}

	/**
	 * Fills the header from circle and notices. It runs on the UI thread after circle has been
	 * set.
	 */
	private void fillBannersData() {
		// Loads the URL returned by Images.zoomToW200 into the round icon, with a default drawable
		// until it arrives.
		Picasso.with(this).load(Images.zoomToW200(circle.image))
				.placeholder(R.drawable.item_defaut_img)
				.into(circle_detail_icon);
		tv_title.setText(circle.name);
		circle_detail_name_tv.setText(circle.name);
		// Member count in brackets, so a value of 12 shows as (12).
		circle_detail_number_tv.setText("(" + circle.persons + ")");
		circle_detail_intro_tv.setText(circle.introduction);
		if (notices.size()>0) {
			circle_detail_notice_ll.setVisibility(View.VISIBLE);
			// Shows the first title at once. The rotation then takes over from index slideI modulo
			// the list size.
			if (notices.get(0) != null&&!Utils.stringIsNull(notices.get(0).title)) {
				circle_detail_notice_title_tv.setText(notices.get(0).title);
			}
			autoPlaySlide(5000);
		}else {
			circle_detail_notice_ll.setVisibility(View.GONE);
		}
		if (circle.followed) {
			circle_detail_follow_iv
					.setImageResource(R.drawable.hook_details);
			circle_detail_follow_tv.setText("已关注");
		} else {
			circle_detail_follow_iv
					.setImageResource(R.drawable.plus);
			circle_detail_follow_tv.setText("关注");
		}
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rotation reposts itself, so it is stopped with the screen.
		if (slideHandler != null) {
			slideHandler.removeCallbacks(slideRunnable);
		}
	}

	// Rotates the notice title every `time` ms when there are two or more notices.
	private void autoPlaySlide(int time) {
		// Cancels any earlier rotation, so a second call does not leave the first one reposting.
		if (slideHandler != null) {
			slideHandler.removeCallbacks(slideRunnable);
		}
		slideHandler = new Handler();
		slideRunnable = new Runnable() {
			@Override
			public void run()
			{
				// With three notices and slideI at 4, this tick shows index 4 % 3 = 1 and slideI
				// becomes 5. A later click opens (5 - 1) % 3 = 1, the notice on screen.
				if (notices.size()>=3) {
					circle_detail_notice_title_tv.setText(notices.get(slideI
							% notices.size()).title.toString());
					setTextAnimation(circle_detail_notice_title_tv, notices.get(slideI
							% notices.size()).title.toString());
					slideI++;
					Log.d("location", notices.size()+ "" +slideI
							% notices.size());
					// Reposting keeps the rotation going until onDestroy or the next autoPlaySlide
					// removes it.
					slideHandler.postDelayed(this, time);
					circle_detail_notice_title_tv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									CircleDetailHomeActivity.this,
									NoticeDetailActivity.class);
							intent.putExtra("notice",
									notices.get((slideI - 1)
											% notices.size()));
							startActivity(intent);
						}
					});
				}else if (notices.size()==2) {
					// Same as the branch above with a fixed modulus of 2, so the index alternates
					// 0, 1, 0.
					circle_detail_notice_title_tv.setText(notices.get(slideI
							% 2).title.toString());
					setTextAnimation(circle_detail_notice_title_tv, notices.get(slideI
							% 2).title.toString());
					slideI++;
					slideHandler.postDelayed(this, time);
					circle_detail_notice_title_tv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									CircleDetailHomeActivity.this,
									NoticeDetailActivity.class);
							intent.putExtra("notice",
									notices.get((slideI - 1)
											% 2));
							startActivity(intent);
						}
					});
				}else if (notices.size()==1) {
					// A single notice is set once and not reposted, so the rotation ends after
					// this tick.
					circle_detail_notice_title_tv.setText(notices.get(0).title);
					circle_detail_notice_title_tv
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									CircleDetailHomeActivity.this,
									NoticeDetailActivity.class);
							intent.putExtra("notice",
									notices.get(0));
							startActivity(intent);
						}
					});
				}

			}
		};
		// A delay of 0 runs the first tick as soon as the main queue reaches it. The handler
		// belongs to the UI thread, because fillBannersData calls this there.
		slideHandler.postDelayed(slideRunnable, 0);
	}
	private void setTextAnimation(final TextView circle_detail_notice_title_tv, String str) {
		// The animation is cleared 400 ms later through the view's queue, so the tick does not
		// hold the UI thread.
		circle_detail_notice_title_tv.postDelayed(new Runnable() {
			@Override
			public void run() {
				circle_detail_notice_title_tv.clearAnimation();
			}
		}, 400);
		// If loading the animation fails, the exception is only printed. The caller has already
		// set the same text just before.
		try {
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.fragment_bottom_out);
			circle_detail_notice_title_tv.setAnimation(animation);
			circle_detail_notice_title_tv.setText(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches page dynamicOut.page of this circle's posts and merges it into dynamics on the UI
	 * thread.
	 */
	private void getDynamicByCid() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					final DynamicWrapper wraper = dynamicService
							.getallTweet(dynamicOut);
					if (wraper != null) {
						// pager is replaced on the worker thread before the list update is posted,
						// so the load-more check sees the new page numbers.
						pager = wraper.pager;
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Page 1 replaces the list, such as on pull-to-refresh. Later pages
								// append to it. The adapter reads this list, so it changes only here
								// on the UI thread.
								if (wraper.pager.currentPage == 1)
									dynamics.clear();
								dynamics.addAll(wraper.tweets);
								adapter.changeData(dynamics);
								CommonUtil.dismissProgressDialog();
							}
						});
					}
				} catch (BusinessException e) {
					// On error the list keeps its current contents.
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
					CommonUtil.dismissProgressDialog();
				} finally {
					// Stops both refresh indicators whether the request succeeded, failed or
					// returned null, so the layout does not stay in a loading state.
					CircleDetailHomeActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pull_refresh_layout.endLoadingMore();
							pull_refresh_layout.endRefreshing();

						}
					});
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * Handles the three views registered in initView.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_title_left:
			// Only after a follow change does this send the updated circle back on the intent that
			// started the screen.
			if (isDataCHanged) {
				Intent intent = getIntent();
				intent.putExtra("circle", circle);
				this.setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.circle_detail_top_rl:
			Intent intent1 = new Intent(this, CircleIntroduceActivity.class);
			intent1.putExtra("id", circle.id);
			startActivity(intent1);
			break;
		case R.id.circle_detail_follow_rl:
			// Unfollowing asks for confirmation first, while following runs at once.
			if (circle.followed) {
				DialogUtils
						.ShowMessageDialog(
								this,
								"提示",
								"确定取消关注？",
								"取消",
								"确定",
								new DialogUtils.DialogCancleBack() {
									@Override
									public void canclecallBack() {
									}
								},
								new DialogUtils.DialogokBack() {
									@Override
									public void okcallBack() {
										cancleFollowdCircle();
									}
								});
			} else {
				followCircle();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the follow request. On success it switches the icon and label, sets circle.followed
	 * and marks isDataCHanged.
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
							circle_detail_follow_iv
									.setImageResource(R.drawable.hook_details);
							CommonUtil.showToast(CircleDetailHomeActivity.this,
									"关注成功");
							circle_detail_follow_tv.setText("已关注");
							circle.followed = true;
							isDataCHanged = true;
						}
					});
				} catch (BusinessException e) {
					// On failure the header keeps its old follow state.
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Mirror of followCircle. On success it restores the plus icon and label, clears
	 * circle.followed and marks isDataCHanged.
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
							circle_detail_follow_iv
									.setImageResource(R.drawable.plus);
							CommonUtil.showToast(CircleDetailHomeActivity.this,
									"取消关注成功");
							circle_detail_follow_tv.setText("关注");
							circle.followed = false;
							isDataCHanged = true;
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Stars a post on the server, then on the UI thread marks it starred, adds one to its count
	 * and appends the current user to its star list.
	 */
	private void starDynamic(final Dynamic dynamic, final int position) {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					dynamicService.dynamicStar(dynamic.id);
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// position comes from the adapter click and indexes dynamics. The
							// update reads the list entry, not the dynamic argument.
							dynamics.get(position).stared = true;
							dynamics.get(position).stars++;
							Friend dynamicStarz = new Friend(user.id, Utils
									.getUserNickname(
											CircleDetailHomeActivity.this, user),
									user.photo);
							// starz can be null for a post with no stars, so it is created before
							// the add.
							if (dynamics.get(position).starz == null) {
								dynamics.get(position).starz = new ArrayList<>();
							}
							dynamics.get(position).starz.add(dynamicStarz);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
					CommonUtil.dismissProgressDialog();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Reverses starDynamic on success. It clears stared, subtracts one from the count and removes
	 * the current user's star entry.
	 */
	private void unstarDynamic(final Dynamic dynamic, final int position) {
		CommonUtil.showProgressDialog(this);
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
							dynamics.get(position).stars--;
							List<Friend> dynamicStarzs = dynamics.get(position).starz;
							// Removes only the first entry whose id equals the user's id, which
							// matches the single entry starDynamic adds.
							for (int i = 0; i < dynamicStarzs.size(); i++) {
								if (dynamicStarzs.get(i).id.equals(user.id)) {
									dynamicStarzs.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(CircleDetailHomeActivity.this,
							e.message);
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
					CommonUtil.dismissProgressDialog();
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Pull-to-refresh asks for page 1, which getDynamicByCid treats as a replace.
		pager.currentPage = 1;
		dynamicOut.page=1;
		getDynamicByCid();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout refreshLayout) {
		// With currentPage 2 and pages 5, page 3 is requested and true is returned. At 5 of 5 it
		// returns false, so the layout starts no load.
		if (pager.currentPage < pager.pages) {
			dynamicOut.page=pager.currentPage + 1;
			getDynamicByCid();
			return true;
		} else {
			return false;
		}
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if(keyCode==KeyEvent.KEYCODE_BACK){
				if (isDataCHanged) {
					Intent intent = getIntent();
					intent.putExtra("circle", circle);
					this.setResult(RESULT_OK, intent);
				}
				finish();
	        }
	        // Default key handling still runs for back, after finish has been called.
	        return super.onKeyDown(keyCode, event);
	    }
}
