/*
 * Shared base for screens. On creation it builds a preferences helper and an image-display
 * configuration, and it offers a report flow and a favorite toggle. alertProject asks for
 * confirmation and then calls submitProject, which runs the matching service call on a new thread
 * and reports the outcome in a toast. For non-report actions the worker flips isFavorite and posts
 * mChangeImgResults to collegeHandler, so changeCollegeBtn redraws mBtnColleage on that handler's
 * thread. Both entry points send a signed-out user to LoginActivity instead of acting.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.cylarel.gch.dialog.ConfirmAlert;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.AccusationService;
import com.cylarel.gch.service.FavoriteService;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for the app's activities. onCreate adds each instance to ComponentsManager and onDestroy
 * removes it, and onResume/onPause report the screen to Umeng analytics. Subclasses override
 * onClick and set mBtnColleage if they have a favorite button.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Null until onCreate runs initComponents, so it cannot be used before super.onCreate in a
	 * subclass.
	 */
	protected SharedPreferencesUtils mPrefUtils = null;
	/**
	 * Target of changeCollegeBtn; while it is null the icon update is skipped but isFavorite still
	 * changes.
	 */
	protected Button mBtnColleage;
	/**
	 * 图片显示配置
	 */
	protected DisplayImageOptions options;
	/**
	 * 是否收藏
	 */
	protected boolean isFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
		// Each activity registers itself here, and onDestroy pops it again after super.onDestroy.
		ComponentsManager.getComponentManager().pushComponent(this);
		setOptions();
	}

	private void setOptions() {
		// Images are not cached in memory or on disk, wait 1000 ms before loading and fall back to
		// item_defaut_img on failure. The Handler passed in is bound to the thread running
		// onCreate.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.item_defaut_img)
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(false).cacheOnDisk(false)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.imageScaleType(ImageScaleType.NONE_SAFE).build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ComponentsManager.getComponentManager().popComponent(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		mPrefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 举报信息确认
	 * 
	 * @param context
	 * @param entity
	 */
	protected void alertProject(final Activity context,
			final ProjectEntity entity) {
		// Reporting needs a signed-in user; without one the login screen is opened with "tag" and
		// no dialog is shown.
		UserDto user = Sessions.getCurrentUser(context);
		if (user == null) {
			CommonUtil.changeActivity(context, LoginActivity.class, "tag");
		} else {
			ConfirmAlert.Builder builder = new ConfirmAlert.Builder(context);
			builder.setMessage("您确认要举报吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The dialog is dismissed first, then the report action code is
							// passed, which sends submitProject down its report branch.
							submitProject(context,
									ProjectEntity.ActionType.ACCUSATIONA.getCode(), entity);
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}
	}

	/**
	 * 提交信息到服务器
	 */
	protected void submitProject(final Activity context,
			final String actionType, final ProjectEntity entity) {
		// The login check is repeated so that direct callers of submitProject get the same
		// redirect.
		UserDto user = Sessions.getCurrentUser(context);
		if (user == null) {
			CommonUtil.changeActivity(context, LoginActivity.class, "tag");
		} else {
			try {
				// The progress dialog is shown on the calling thread before the worker starts, and
				// the worker dismisses it on each exit path.
				CommonUtil.showProgressDialog(context);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The worker thread gets its own Looper, which is quit in finally so the
						// thread ends.
						Looper.prepare();
						String message = "";
						try {
							// StringUtils.equals is null-tolerant, so a null actionType does not
							// match the report code and falls to the favorite branch.
							if (StringUtils.equals(actionType,
									ProjectEntity.ActionType.ACCUSATIONA.getCode())) {
								AccusationService accusationService = new AccusationService();
								accusationService.submitInfo(entity);
								message = "举报成功";
							} else {
								FavoriteService favoriteService = new FavoriteService();
								favoriteService.submitInfo(entity);
								// The flag is read and flipped only after submitInfo returns. A
								// BusinessException therefore leaves the flag and the button
								// unchanged. Example: false becomes true and the toast says
								// "已经收藏".
								if (isFavorite) {
									message = "已经取消收藏";
									isFavorite = false;
								} else {
									message = "已经收藏";
									isFavorite = true;
								}
								// changeCollegeBtn touches views, so it is posted to
								// collegeHandler rather than run on this worker thread.
								collegeHandler.post(mChangeImgResults);
							}
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(context, message);
						} catch (BusinessException e) {
							// The service's message is shown instead; the return still runs the
							// finally block.
							CommonUtil.dismissProgressDialog();
							CommonUtil.showToast(context, e.message);
							return;
						} finally {
							// Dismissal is repeated here so that runtime exceptions from the
							// services, which are not caught above, also close the dialog.
							CommonUtil.dismissProgressDialog();
							Looper.myLooper().quit();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction, so it posts to the Looper of the thread that builds the
	 * activity.
	 */
	final Handler collegeHandler = new Handler();
	final Runnable mChangeImgResults = new Runnable() {
		@Override
		public void run() {
			changeCollegeBtn();
		}
	};

	/**
	 * 收藏按钮修改
	 */
	protected void changeCollegeBtn() {
		Drawable drawable;
		// isFavorite selects the icon: true gives already_collectedx and false gives collection.
		// Either icon is set as the top compound drawable, bounded by its minimum size.
		if (isFavorite) {
			drawable = getResources().getDrawable(R.drawable.already_collectedx);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			if (mBtnColleage != null) {
				mBtnColleage.setCompoundDrawables(null, drawable, null, null);
			}
		} else {
			drawable = getResources().getDrawable(R.drawable.collection);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			if (mBtnColleage != null) {
				mBtnColleage.setCompoundDrawables(null, drawable, null, null);
			}
		}
	}

	/**
	 * Unchecked cast. The type comes from the assignment target, so a wrong target type fails with
	 * ClassCastException at the caller, not here.
	 */
	protected <T> T findView(int id) {
		return (T) findViewById(id);
	}
}
