/*
 * Hosts the recruitment section as a two-tab TabHost, with JobTabActivity in tab 0 and
 * PersonTabActivity in tab 1. Two buttons switch tabs and restyle themselves through the static
 * changetab, and the tab field remembers which tab is showing. The title's right button leads to
 * posting. Without a signed-in user it opens LoginActivity. With a company certification whose
 * status is "Y" it opens the posting screen for the current tab. Otherwise it shows a toast. The
 * current user is refreshed on a background thread at creation.
 */
package com.cylarel.gch;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.CommonUtil;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.ConstantCenter;
import com.cylarel.gch.utils.SharedPreferencesUtils;

/**
 * 招聘主Activity Tab
 */
public class JobMainActivity extends TabActivity implements View.OnClickListener {

	/** Tab */
	public static TabHost mTabHost;
	/**
	 * Static so that the static changetab can reset both buttons.
	 */
	public static Button mTab0, mTab1;
	private Intent mIntent;

	/**
	 * 0 for the job tab, 1 for the person tab; the default 0 matches setCurrentTab(0) in
	 * initLayout.
	 */
	private int tab;

	private SharedPreferencesUtils mPrefUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_main);

		LocalActivityManager m = new LocalActivityManager(this, true);
		m.dispatchCreate(savedInstanceState);

		mPrefUtils = new SharedPreferencesUtils(JobMainActivity.this,
				R.string.pref_name);

		initLayout();

		ComponentsManager.getComponentManager().pushComponent(this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The refresh runs off the main thread, and nothing waits for it to finish.
				Sessions.refreshCurrentUser(JobMainActivity.this);
			}
		}).start();
	}

	void initLayout() {
		mTab0 = (Button) findViewById(R.id.tab0);
		mTab0.setOnClickListener(this);
		mTab1 = (Button) findViewById(R.id.tab1);
		mTab1.setOnClickListener(this);
		findViewById(R.id.btn_index_title_right).setOnClickListener(this);

		// 获取Tab视图
		mTabHost = getTabHost();
		// Tabs must be added before setCurrentTab; prepareIntent adds them in the order that gives
		// them indexes 0 and 1.
		prepareIntent();

		mTabHost.setCurrentTab(0);
	}

	/**
	 * 构建Tab标签
	 * 
	 * @param tag
	 *            Tab标记
	 * @param resLabel
	 *            文字资源
	 * @param resIcon
	 *            图标资源
	 * @param content
	 *            显示活动
	 * @return 构建好的TabHost
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * 准备Intent,添加Tab
	 */
	private void prepareIntent() {
		mIntent = new Intent(this, JobTabActivity.class);
		// Both tabs use the app name and the launcher icon as their indicator.
		mTabHost.addTab(buildTabSpec("tab0", R.string.app_name,
				R.drawable.ic_launcher, mIntent));
		mIntent = new Intent(this, PersonTabActivity.class);
		mTabHost.addTab(buildTabSpec("tab1", R.string.app_name,
				R.drawable.ic_launcher, mIntent));
	}

	@Override
	protected void onResume() {
		// Marks the app as in the foreground while this activity is resumed; onPause clears the
		// flag.
		ConstantCenter.isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		ConstantCenter.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index_title_right:
			// Taps for which CommonUtil.isFastDoubleClick returns true are ignored.
			if (!CommonUtil.isFastDoubleClick()) {
				UserDto user = Sessions.getCurrentUser(JobMainActivity.this);
				if (user == null) {
					CommonUtil.changeActivity(JobMainActivity.this,
							LoginActivity.class, "tag");
				} else {
					// Each link in the chain is null-checked before status is compared with "Y".
					if (user.certification != null
							&& user.certification.company != null
							&& null != user.certification.company.status
							&& user.certification.company.status.equals("Y")) {
						// The tab field picks the posting screen: ProjectJobActivity for tab 0,
						// ProjectPersonActivity otherwise.
						if (tab == 0) {
							CommonUtil.changeActivity(JobMainActivity.this,
									ProjectJobActivity.class);
						} else {
							CommonUtil.changeActivity(JobMainActivity.this,
									ProjectPersonActivity.class);
						}
					} else {
						CommonUtil.showToast(JobMainActivity.this,
								"你还没有通过企业认证,不能发布信息");
					}
				}
			}
			break;
		case R.id.tab0:
			mTabHost.setCurrentTab(0);
			changetab(mTab0, R.drawable.switch_background);
			tab = 0;
			break;
		case R.id.tab1:
			mTabHost.setCurrentTab(1);
			changetab(mTab1, R.drawable.switch_background_right);
			tab = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Resets both buttons to transparent with white text, then gives the chosen one the drawable
	 * rid and blue text. It needs initLayout to have set mTab0 and mTab1 first.
	 */
	public static void changetab(Button tab, int rid) {
		mTab0.setBackgroundResource(R.color.transparent);
		mTab1.setBackgroundResource(R.color.transparent);
		mTab0.setTextColor(Color.parseColor("#ffffff"));
		mTab1.setTextColor(Color.parseColor("#ffffff"));
		tab.setBackgroundResource(rid);
		tab.setTextColor(Color.parseColor("#12B7f5"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that reach this activity are only logged with their request and result codes.
		Log.d("codet", requestCode + "--" + resultCode);
	}
}
