/*
 * Runs an onboarding step in which the user must follow at least one regional circle before moving
 * on to the recommended-circle step. onCreate builds the grid and starts a background load of the
 * user's circles. Loading, following and unfollowing each run on a new worker thread and post
 * their list changes back through the shared Handler, so on success circlesCity and the adapter
 * change only on the UI thread. The star callback picks follow or unfollow from the entry's
 * current followed flag, and the next button reads the same flags to decide whether to advance.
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

public class LoginChooseCityCircleActivity extends BaseActivity {

	LoginChooseCircleAdapter adapter;
	GridView circle_gv;// 地区圈子

	CircleService circleService = new CircleService();
	/**
	 * This is the list object handed to the adapter: it is cleared and refilled in place, and its
	 * followed flags drive both the stars and the next-button check.
	 */
	List<Circle> circlesCity;// 地区圈子
	/**
	 * The handler is built while the activity is constructed on the main thread, so the runnables
	 * posted to it from the workers run on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_choose_city_circle);
		initView();
	}

	private void initView() {
		circle_gv = (GridView) findViewById(R.id.circle_gv);
		findViewById(R.id.next_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean is_followed = false;
				// An empty list, for example before the load finishes, leaves is_followed false
				// and shows the toast.
				for (int i = 0; i < circlesCity.size(); i++) {
					if (circlesCity.get(i).followed) {
						is_followed = true;
						break;
					}
				}
				if (is_followed)
					CommonUtil.changeActivity(LoginChooseCityCircleActivity.this, LoginChooseRecommendCircleActivity.class);
				else
					CommonUtil.showToast(LoginChooseCityCircleActivity.this, "最少加入1个地区圈子");
			}
		});
		circlesCity = new ArrayList<Circle>();
		adapter = new LoginChooseCircleAdapter(this, circlesCity);
		circle_gv.setAdapter(adapter);
		adapter.setOnStarClickListener(new LoginChooseCircleAdapter.OnStarClickListener() {

			@Override
			public void onClick(int position, Circle entity) {
				// The flag at the moment of the tap picks the request: true sends an unfollow and
				// false sends a follow; the flag itself changes only after the server call
				// succeeds.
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
		// Every exit from the worker below, including failures, reaches the finally block that
		// dismisses this dialog.
		CommonUtil.showProgressDialog(this);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Gives this worker thread a Looper; it is quit in finally so the thread ends.
				Looper.prepare();
				try {
					final CircleWrapper wraper = circleService.myCircles();
					CommonUtil.dismissProgressDialog();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Clearing before addAll makes a reload replace the entries rather
							// than append to them; a null wrapper leaves the grid empty.
							circlesCity.clear();
							if (null != wraper) {
								circlesCity.addAll(wraper.cities);
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseCityCircleActivity.this, e.message);
				} catch (Exception e) {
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
					// A BusinessException skips the posted update, so the local flag stays false
					// and the star does not change.
					circleService.followCircle(id);
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(LoginChooseCityCircleActivity.this, "关注成功");
							// The loop does not break, so every entry with a matching id is
							// marked, not only the first.
							for (int i = 0; i < circlesCity.size(); i++) {
								if (circlesCity.get(i).id.equals(id)) {
									circlesCity.get(i).followed = true;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseCityCircleActivity.this, e.message);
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
					circleService.unFollowCircle(id);
					handler.post(new Runnable() {

						@Override
						public void run() {
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(LoginChooseCityCircleActivity.this, "取消关注成功");
							// This mirrors the follow path: every entry with this id loses its
							// followed flag, and the grid is redrawn afterwards.
							for (int i = 0; i < circlesCity.size(); i++) {
								if (circlesCity.get(i).id.equals(id)) {
									circlesCity.get(i).followed = false;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				} catch (BusinessException e) {
					CommonUtil.dismissProgressDialog();
					CommonUtil.showNetIconToast(LoginChooseCityCircleActivity.this, e.message);
				} finally {
					Looper.myLooper().quit();
				}
			}
		};
		new Thread(runnable).start();
	}
}
