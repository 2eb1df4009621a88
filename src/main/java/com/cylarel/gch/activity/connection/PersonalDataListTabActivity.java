/*
 * Shows a paged feed of friends' dynamics and keeps it in step with likes, comments and edits made
 * on the detail screen. `initVIew` builds the adapter over the shared `dynamics` list, wires
 * pull-to-refresh and item callbacks, and loads page 1. `getAllDynamic` sends `dynamicOut` (uid
 * plus page) to `ConnectionService` on a worker thread. It stores the returned `pager`, then posts
 * a runnable to `handler` that clears or appends `dynamics` according to the server's current
 * page. Star, unstar, comment and comment-reload each call `DynamicService` on their own thread,
 * then patch the matching entries of `dynamics` on the main thread and notify the adapter.
 * `onActivityResult` merges results coming back from other screens.
 */
package com.cylarel.gch.activity.connection;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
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
import com.cylarel.gch.entity.base.PagerDto;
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
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class PersonalDataListTabActivity extends BaseActivity {
	/**
	 * Request code paired with result code 1 in `onActivityResult`; the returned `AddCommentOut`
	 * is then sent through `submitComment`.
	 */
	public static final int COMMENT = 2;
	/**
	 * Request code for `DynamicDetailActivity`, started from an item click; on `RESULT_OK` the
	 * returned `Dynamic` replaces the list entry with the same id.
	 */
	public static final int DATA_CHANGED = 3;
	/**
	 * Backing list of the adapter. It is changed only in runnables posted to `handler` and in
	 * `onActivityResult`, all on the main thread.
	 */
	List<Dynamic> dynamics;
	TextView tv_title;
	Button btn_title_left;
	RelativeLayout nearby_person_data_rl;
	RelativeLayout my_person_data_rl;
	TextView my_person_data_tv;
	XListView person_data_lv;
	TextView no_data_tv;
	PullToRefreshScrollView person_data_list_sv;

	DynamicForListViewAdapter adapter;

	DynamicService dynamicService = new DynamicService();
	ConnectionService connectionService = new ConnectionService();

	/**
	 * Request body for `getMyFriendsDynamic`: `uid` is fixed at start-up, and `page` is rewritten
	 * by the refresh listener before each load.
	 */
	DynamicOut dynamicOut;

	/**
	 * Paging info from the last successful response, replaced on the worker thread; pull-up
	 * compares its `currentPage` with `pages` to decide whether another page exists.
	 */
	private PagerDto pager = new PagerDto();

	Handler handler = new Handler();

	UserDto user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_datalist_tab);
		initVIew();
	}

	private void initVIew() {
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		no_data_tv.setText(getString(R.string.no_dynamic_data));
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		nearby_person_data_rl = (RelativeLayout) findViewById(R.id.nearby_person_data_rl);
		my_person_data_rl = (RelativeLayout) findViewById(R.id.my_person_data_rl);
		my_person_data_tv = (TextView) findViewById(R.id.my_person_data_tv);
		person_data_lv = (XListView) findViewById(R.id.person_data_lv);
		person_data_list_sv = (PullToRefreshScrollView) findViewById(R.id.person_data_list_sv);
		tv_title.setText("人脉");
		// Both rows route to this activity's `onClick`, which acts only on `my_person_data_rl`; a
		// tap on the nearby row reaches the default branch and does nothing.
		nearby_person_data_rl.setOnClickListener(this);
		my_person_data_rl.setOnClickListener(this);
		dynamics = new ArrayList<Dynamic>();
		dynamicOut = new DynamicOut();
		// The current user must be present, since `user.id` is read on the next line and later
		// compared when unstarring.
		user = Sessions.getCurrentUser(this);
		dynamicOut.uid = user.id;
		dynamicOut.page = 1;
		person_data_list_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting the page to 1 makes the response carry `currentPage` 1, which is what
				// clears the old list before the new rows are added.
				pager.currentPage = 1;
				dynamicOut.page = 1;
				getAllDynamic();
				// Called immediately, before the worker thread has returned; the progress dialog
				// shown by `getAllDynamic` covers the actual wait.
				person_data_list_sv.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: `currentPage` 2 of 3 pages requests page 3; at page 3 of 3 no request
				// is made and only the refresh indicator is cleared.
				if (pager.currentPage < pager.pages) {
					dynamicOut.page = pager.currentPage + 1;
					getAllDynamic();
				}
				person_data_list_sv.onRefreshComplete();
			}
		});
		// Created before the first load, so `getAllDynamic`'s null check normally takes the
		// `notifyDataSetChanged` branch.
		adapter = new DynamicForListViewAdapter(this, dynamics);
		person_data_lv.setAdapter(adapter);
		adapter.setOnItemClickListener(new DynamicForListViewAdapter.OnItemClickListener() {

			@Override
			public void onClick(int position, Dynamic entity) {
				Intent intent = new Intent(PersonalDataListTabActivity.this,
						DynamicDetailActivity.class);
				intent.putExtra("id", entity.id);
				startActivityForResult(intent, DATA_CHANGED);
			}
		});
		adapter.setOnStarClickListener(new DynamicForListViewAdapter.OnStarClickListener() {

			@Override
			public void onClick(int position, Dynamic entity) {
				// 如果已经点过赞
				if (entity.stared) {
					unstarDynamic(entity, position);
				} else {
					starDynamic(entity, position);
				}
			}
		});
		getAllDynamic();
	}

	private void getAllDynamic() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Toast and showNetIconToast are called on this worker thread, and they need a
				// Looper. Looper.loop in finally then runs what they queued and returns.
				Looper.prepare();
				try {
					final ConnectionWrapper wrapper = connectionService
							.getMyFriendsDynamic(dynamicOut);
					if (wrapper != null) {
						// Assigned before the post so that a later pull-up reads the new page
						// count even if the UI update is still queued.
						pager = wrapper.pager;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The clear-or-append choice follows the server's `currentPage`,
								// not the page that was requested: page 1 replaces the list and
								// any other page appends.
								if (wrapper.pager.currentPage == 1) {
									dynamics.clear();
								}
								dynamics.addAll(wrapper.tweets);
								if (adapter == null) {
									adapter = new DynamicForListViewAdapter(
											PersonalDataListTabActivity.this,
											dynamics);
									person_data_lv.setAdapter(adapter);
								} else
									adapter.notifyDataSetChanged();

								if (adapter.getCount() > 0) {
									person_data_lv.setVisibility(View.VISIBLE);
									findViewById(R.id.layout_tip)
											.setVisibility(View.GONE);
								} else {
									person_data_lv.setVisibility(View.GONE);
									findViewById(R.id.layout_tip)
											.setVisibility(View.VISIBLE);
								}
								person_data_list_sv.scrollTo(0, 10);
								person_data_lv.setFocusable(false);
							}
						});
					}
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(
							PersonalDataListTabActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				} finally {
					// The dialog is dismissed 1.5 seconds later on the main thread, whatever the
					// outcome.
					handler.postDelayed(new Runnable() {
						public void run() {
							CommonUtil.dismissProgressDialog();
						}
					}, 1500);
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is a literal value agreed with the screen that returns `addCommentOut`.
		if (resultCode == 1 && requestCode == COMMENT) {
			AddCommentOut addCommentOut = (AddCommentOut) data
					.getSerializableExtra("addCommentOut");
			submitComment(addCommentOut);
		}
		// On `RESULT_OK` the intent must be non-null and carry a "dynamic" extra, because its `id`
		// is read without a check.
		if (resultCode == RESULT_OK && requestCode == DATA_CHANGED) {
			Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
			for (int i = 0; i < dynamics.size(); i++) {
				// Replacement in place: for `[a, b, c]` with `b` returned, `add(1, b')` gives `[a,
				// b', b, c]`, then `remove(2)` gives `[a, b', c]`; `return` stops at the first
				// match.
				if (dynamics.get(i).id.equals(dynamic.id)) {
					dynamics.add(i, dynamic);
					dynamics.remove(i + 1);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}

	}

	private void submitComment(final AddCommentOut addCommentOut) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					dynamicService.addComment(addCommentOut);
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < dynamics.size(); i++) {
								// Matches the entry by id and bumps its comment counter locally,
								// without reloading the feed.
								if (addCommentOut.id.equals(dynamics.get(i).id)) {
									dynamics.get(i).comments++;
									// 判断是否大于5条评论
									if (dynamics.get(i).commentz.size() > 5) {
										adapter.notifyDataSetChanged();
									} else {
										getMoreCOmment(dynamics.get(i).id);
									}
									break;
								}
							}
						}
					});

					// Shown from the worker thread, which works because this thread prepared a
					// `Looper` and runs it in the `finally` block.
					Toast.makeText(PersonalDataListTabActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(
							PersonalDataListTabActivity.this, e.message);

					CommonUtil.dismissProgressDialog();
				} finally {

					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	private void getMoreCOmment(final String dynamic_id) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					final List<DynamicCommentz> comments = new ArrayList<DynamicCommentz>();
					// Fetches only page 1 of comments (`CommendPager(1)`) and copies it into a
					// local list before posting to the main thread.
					comments.addAll(dynamicService.moreComment(dynamic_id,
							new CommendPager(1)).comments);
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < dynamics.size(); i++) {
								// There is no `break`, so every entry with this id gets the same
								// reloaded comments.
								if (dynamic_id.equals(dynamics.get(i).id)) {
									dynamics.get(i).commentz.clear();
									dynamics.get(i).commentz.addAll(comments);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(
							PersonalDataListTabActivity.this, e.message);

					CommonUtil.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 点赞
	 * 
	 * @param dynamic
	 */
	private void starDynamic(final Dynamic dynamic, final int position) {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					dynamicService.dynamicStar(dynamic.id);
					// Dismissed on the worker thread as soon as the server call succeeds, before
					// the local list is updated.
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Updates the entry at the tapped position locally: it sets the flag,
							// increments the count, and appends the current user as a `Friend` to
							// `starz`, creating that list if it is null.
							dynamics.get(position).stared = true;
							dynamics.get(position).stars++;
							Friend dynamicStarz = new Friend(user.id,
									Utils.getUserNickname(
											PersonalDataListTabActivity.this,
											user), user.photo);
							if (dynamics.get(position).starz == null) {
								dynamics.get(position).starz = new ArrayList<Friend>();
							}
							dynamics.get(position).starz.add(dynamicStarz);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(
							PersonalDataListTabActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();

	}

	/**
	 * 取消点赞
	 * 
	 * @param dynamic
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
							// Removes only the first `starz` entry whose id equals the current
							// user's; here `starz` must be non-null.
							dynamics.get(position).stars--;
							List<Friend> dynamicStarzs = dynamics.get(position).starz;
							for (int i = 0; i < dynamicStarzs.size(); i++) {
								if (dynamicStarzs.get(i).id
										.equals(user.id)) {
									dynamicStarzs.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.showNetIconToast(
							PersonalDataListTabActivity.this, e.message);
					CommonUtil.dismissProgressDialog();
				} finally {
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		// Only the "my personal data" row is handled, opening the friend list screen.
		switch (v.getId()) {
		case R.id.my_person_data_rl:
			Intent intent1 = new Intent(this, MyPersonalDataListActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}

	}
}
