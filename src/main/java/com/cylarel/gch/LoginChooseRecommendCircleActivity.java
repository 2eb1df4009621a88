/*
 * Runs the onboarding step after the regional-circle step, where the user follows at least one
 * topic circle before entering MainActivity. It loads the same myCircles() response as the
 * regional step but keeps only its projects part, filling the data list that the grid adapter
 * shows. Follow and unfollow requests run on worker threads and post their flag changes back
 * through the handler. The next button scans those flags, so the local state must match the server
 * for the step to advance.
 */
package com.cylarel.gch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.cylarel.gch.adapter.LoginChooseCircleAdapter;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.service.project_circle.CircleService;
import com.cylarel.gch.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginChooseRecommendCircleActivity extends BaseActivity {
	LoginChooseCircleAdapter adapter;
	GridView circle_gv;// 推荐主题圈子
	/**
	 * This list is shared with the adapter and changed only in place, so notifyDataSetChanged is
	 * enough to redraw the grid.
	 */
	List<Circle> data;
	CircleService circleService = new CircleService();
	/**
	 * The handler is created on the main thread with the activity; the updates posted to it
	 * therefore run where views may be touched.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_choose_recommend_circle);
		initView();
	}

	private void initView() {
		circle_gv = (GridView) findViewById(R.id.circle_gv);
		findViewById(R.id.next_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean is_followed = false;
				// The scan stops at the first followed entry; with no entries, or with none
				// followed, the toast is shown and the screen stays.
				for (int i = 0; i < data.size(); i++) {
					if (data.get(i).followed) {
						is_followed = true;
						break;
					}
				}
				if (is_followed)
					CommonUtil.changeActivity(LoginChooseRecommendCircleActivity.this, MainActivity.class);
				else
					CommonUtil.showToast(LoginChooseRecommendCircleActivity.this, "最少加入1个主题圈子");
			}
		});
		data = new ArrayList<Circle>();
		adapter = new LoginChooseCircleAdapter(this, data);
		circle_gv.setAdapter(adapter);
		adapter.setOnStarClickListener(new LoginChooseCircleAdapter.OnStarClickListener() {

			@Override
			public void onClick(int position, Circle entity) {
				// The followed flag decides the direction of the toggle, so tapping twice after a
				// success follows and then unfollows the same circle.
				if (entity.followed) {
					cancleFollowdCircle(entity.id);
				} else {
					followCircle(entity.id);
				}
			}

		});
		getData();

	}

	private void getData() {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Prepares a Looper for this worker thread; it is quit before the thread ends.
				Looper.prepare();
				try {
					// myCircles() is called off the UI thread because it blocks; its result is
					// handed to the posted runnable through this final local.
					final CircleWrapper wraper = circleService.myCircles();
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {

						@Override
						public void run() {
							data.clear();
							if (null != wraper) {
								// Only wraper.projects is shown here, whereas the regional step
								// reads wraper.cities from the same response.
								data.addAll(wraper.projects);
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseRecommendCircleActivity.this, e.message);
				} catch (Exception e) {
					// Unexpected failures end quietly: the dialog closes and the list stays as it
					// was.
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
	 * 关注圈子
	 */
	private void followCircle(final String id) {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// When this returns normally the posted runnable marks the entry as followed;
					// a BusinessException instead shows its message and leaves the flag unchanged.
					circleService.followCircle(id);
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(LoginChooseRecommendCircleActivity.this, "关注成功");
							// Every entry with the same id is updated, so duplicates in the list
							// stay consistent with one another.
							for (int i = 0; i < data.size(); i++) {
								if (data.get(i).id.equals(id)) {
									data.get(i).followed = true;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseRecommendCircleActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 取消关注
	 */
	private void cancleFollowdCircle(final String id) {
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// On success the posted update clears the followed flag for this id; after
					// that, the next button may refuse to advance if no other circle is followed.
					circleService.unFollowCircle(id);
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(LoginChooseRecommendCircleActivity.this, "取消关注成功");
							for (int i = 0; i < data.size(); i++) {
								if (data.get(i).id.equals(id)) {
									data.get(i).followed = false;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseRecommendCircleActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}
}
