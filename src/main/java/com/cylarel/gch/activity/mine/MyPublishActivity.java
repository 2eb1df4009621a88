/*
 * Shows four child activities as tabs of one TabHost, each started from its own Intent, and
 * switches between them from four custom RelativeLayout buttons rather than the TabHost's
 * indicators. onCreate sets the layout and runs initViews, which binds the buttons, highlight
 * images and labels, adds the tabs and selects tab 0. It then registers the activity with
 * ComponentsManager. A tab button switches tabs only when AndroidBackend's loginCheck passes, and
 * the title's left button finishes the activity.
 */
package com.cylarel.gch.activity.mine;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.ComponentsManager;
import com.cylarel.gch.utils.SharedPreferencesUtils;

/***
 * 我的发布
 */
public class MyPublishActivity extends TabActivity implements View.OnClickListener {
	
	/**
	 * Assigned only in initTabs, and switchToTab calls setCurrentTab on it, so initTabs must run
	 * before the first switchToTab.
	 */
	private TabHost tabHost;
	
	protected SharedPreferencesUtils prefUtils = null;
	
	/**
	 * highlights and highText are parallel arrays indexed 0 to 3 in the same order as the tabs
	 * added in initTabs: secondhand, recruitment, employment, project.
	 */
	private ImageView[] highlights;
	private TextView[] highText;
	private RelativeLayout btnMySecondhand;
	private RelativeLayout btnMyRecruitment;
	private RelativeLayout btnMyEmployment;
	private RelativeLayout btnMyProject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		
		initViews();
		ComponentsManager.getComponentManager().pushComponent(this);
	}
	
	/**
	 * Tabs are added in a fixed order, and the index passed to switchToTab refers to that order.
	 * The indicators are plain strings because the layout's own buttons are used for switching.
	 */
	private void initTabs() {
	    tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("secondhand")
				.setIndicator("secondhand")
				.setContent(new Intent(this, MyTabSecondHandActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("recruitment")
				.setIndicator("recruitment")
				.setContent(new Intent(this, MyTabRecruitmentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("employment")
				.setIndicator("employment")
				.setContent(new Intent(this, MyTabEmploymentActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("project")
				.setIndicator("project")
				.setContent(new Intent(this, MyTabProjectActivity.class)));
	    tabHost.setCurrentTab(0);
	}

	// 初始化UI
	private void initViews() {
		prefUtils = new SharedPreferencesUtils(MyPublishActivity.this,R.string.pref_name);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("我的发布");
		
		btnMySecondhand = (RelativeLayout) findViewById(R.id.btn_my_secondhand);
		btnMyRecruitment = (RelativeLayout) findViewById(R.id.btn_my_recruitment);
		btnMyEmployment = (RelativeLayout) findViewById(R.id.btn_my_employment); 
		btnMyProject = (RelativeLayout) findViewById(R.id.btn_my_project);
		btnMySecondhand.setClickable(true);
		btnMyRecruitment.setClickable(true);
		btnMyEmployment.setClickable(true);
		btnMyProject.setClickable(true);
		
		btnMySecondhand.setOnClickListener(this);
		btnMyRecruitment.setOnClickListener(this);
		btnMyEmployment.setOnClickListener(this);
		btnMyProject.setOnClickListener(this);
		
		// Index positions here must match the tab order in initTabs, or the highlighted button and
		// the shown tab will differ.
		highlights = new ImageView[4];
		highlights[0] = (ImageView) findViewById(R.id.hl_btn_my_secondhand);
		highlights[1] = (ImageView) findViewById(R.id.hl_btn_my_recruitment);
		highlights[2] = (ImageView) findViewById(R.id.hl_btn_my_employment);
		highlights[3] = (ImageView) findViewById(R.id.hl_btn_my_project);
		
		highText = new TextView[4];
		highText[0] = (TextView) findViewById(R.id.secondhand_text);
		highText[1] = (TextView) findViewById(R.id.recruitment_text);
		highText[2] = (TextView) findViewById(R.id.employment_text);
		highText[3] = (TextView) findViewById(R.id.project_text);
		
		Button btnFinish = (Button) findViewById(R.id.btn_title_left);
		btnFinish.setClickable(true);
		btnFinish.setOnClickListener(this);
		
		// initTabs has to come after the highlight arrays are filled and before switchToTab(0),
		// which reads both the arrays and tabHost.
		initTabs();
		switchToTab(0);
	}
	
	/**
	 * Greys out every button, then marks button i and shows tab i. For example, i = 2 makes only
	 * the employment highlight visible and shows the employment tab. An index outside 0 to 3
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private void switchToTab(int i) {
		resetHilights();
		highlights[i].setVisibility(View.VISIBLE);
		highText[i].setTextColor(Color.parseColor("#12B7f5"));
		tabHost.setCurrentTab(i);
	}

	/**
	 * Sets every highlight to INVISIBLE rather than GONE, so the button layout keeps its size when
	 * the selection moves.
	 */
	private void resetHilights() {
		for (ImageView highlight : highlights) {
			highlight.setVisibility(View.INVISIBLE);
		}
		for (TextView text : highText) {
			text.setTextColor(Color.parseColor("#646464"));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;
		case R.id.btn_my_secondhand:
			// When loginCheck returns false, the current tab and highlight stay unchanged.
			if (AndroidBackend.instannce.loginCheck(this)) {
				switchToTab(0);
			}
			break;
		case R.id.btn_my_recruitment:
			if (AndroidBackend.instannce.loginCheck(this)) {
				switchToTab(1);
			}
			break;
			case R.id.btn_my_employment:
			if (AndroidBackend.instannce.loginCheck(this)) {
				switchToTab(2);
			}
			break;
			case R.id.btn_my_project:
				if (AndroidBackend.instannce.loginCheck(this)) {
					switchToTab(3);
				}
				break;
		}
	}
}
