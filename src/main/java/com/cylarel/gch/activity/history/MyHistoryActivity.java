/*
 * Shows a four-tab history screen on a TabHost, where each tab hosts its own Activity and a custom
 * row of clickable buttons serves as the tab indicators. onCreate sets the layout and calls
 * initViews, which binds the buttons, highlight images and labels, builds the tabs and selects tab
 * 0. A button click runs a login check, and when it passes, switchToTab clears every highlight,
 * marks the chosen index and switches the TabHost. The left-line view closes the Activity.
 */
package com.cylarel.gch.activity.history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylarel.gch.MyHistoryInformationActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseTabActivity;
import com.cylarel.gch.utils.AndroidBackend;
import com.cylarel.gch.utils.SharedPreferencesUtils;

public class MyHistoryActivity extends BaseTabActivity implements View.OnClickListener {
    private TabHost tabHost;
    private RelativeLayout btn_my_dynamic, btnMySecondhand, btnMyRecruitment, btnMyEmployment;// 标签按钮
    /**
     * highText and highlights follow the same order as the tabs added in initTabs, so one index
     * selects the matching label, highlight and tab.
     */
    private TextView[] highText;//标签按钮的选中字体
    private ImageView[] highlights;// 标签按钮的选中状态
    protected SharedPreferencesUtils prefUtils = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        initViews();
    }

    /**
     * @Description 初始化选项卡
     */
    private void initTabs() {
        // The order of these tabs fixes the indexes used by switchToTab and onClick: 0 dynamic, 1
        // secondhand, 2 recruitment, 3 employment. Each tab's content is an Intent, so the TabHost
        // runs that Activity inside the tab.
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("dynamic").setIndicator("dynamic")
                .setContent(new Intent(this, MyHistoryDynamicActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("secondhand").setIndicator("secondhand")
                .setContent(new Intent(this, MyhistoryRecordDynamicActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("recruitment").setIndicator("recruitment")
                .setContent(new Intent(this, MyHistoryPostActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("employment").setIndicator("employment")
                .setContent(new Intent(this, MyHistoryInformationActivity.class)));

        tabHost.setCurrentTab(0);
    }

    /**
     * @Description 初始化控件
     */
    private void initViews() {
        prefUtils = new SharedPreferencesUtils(this, R.string.pref_name);
        ((TextView) findViewById(R.id.tvTitle)).setText("我·浏览历史");
        btn_my_dynamic = (RelativeLayout) findViewById(R.id.btn_my_dynamic);
        btnMySecondhand = (RelativeLayout) findViewById(R.id.btn_my_secondhand);
        btnMyRecruitment = (RelativeLayout) findViewById(R.id.btn_my_recruitment);
        btnMyEmployment = (RelativeLayout) findViewById(R.id.btn_my_employment);
        btn_my_dynamic.setClickable(true);
        btnMySecondhand.setClickable(true);
        btnMyRecruitment.setClickable(true);
        btnMyEmployment.setClickable(true);

        btn_my_dynamic.setOnClickListener(this);
        btnMySecondhand.setOnClickListener(this);
        btnMyRecruitment.setOnClickListener(this);
        btnMyEmployment.setOnClickListener(this);

        highlights = new ImageView[]{(ImageView) findViewById(R.id.hl_btn_my_dynamic),
                (ImageView) findViewById(R.id.hl_btn_my_secondhand),
                (ImageView) findViewById(R.id.hl_btn_my_recruitment),
                (ImageView) findViewById(R.id.hl_btn_my_employment)};

        highText = new TextView[]{(TextView) findViewById(R.id.dynamic_text),
                (TextView) findViewById(R.id.secondhand_text),
                (TextView) findViewById(R.id.recruitment_text),
                (TextView) findViewById(R.id.employment_text)};


        findViewById(R.id.lineLeft).setOnClickListener(this);
        // initTabs must run before switchToTab, because tabHost is assigned only in initTabs and
        // switchToTab calls setCurrentTab on it. Tab 0 is selected here without any login check.
        initTabs();

        switchToTab(0);
    }

    /**
     * @Description 切换到指定的Tab选项卡
     */
    private void switchToTab(int index) {
        resetHilights();
        // index must be 0 to 3. A larger value throws ArrayIndexOutOfBoundsException here, before
        // the tab changes.
        highlights[index].setVisibility(View.VISIBLE);
        // These are set after the reset, so only this index keeps the selected image and color.
        highText[index].setTextColor(Color.parseColor("#12B7f5"));
        tabHost.setCurrentTab(index);
    }

    /**
     * @Description 重置标签按钮的选中状态
     */
    private void resetHilights() {
        for (ImageView hl : highlights) {
            hl.setVisibility(View.INVISIBLE);
        }
        for (TextView hlt : highText) {
            hlt.setTextColor(Color.parseColor("#646464"));
        }
    }

    @Override
    public void onClick(View v) {
        // Tab buttons switch only when loginCheck returns true; a failed check leaves the current
        // tab and highlight as they were. Example: tapping the recruitment button while logged in
        // calls switchToTab(2), which shows MyHistoryPostActivity.
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                break;
            case R.id.btn_my_dynamic:
                if (AndroidBackend.instannce.loginCheck(MyHistoryActivity.this)) {
                    switchToTab(0);
                }
                break;
            case R.id.btn_my_secondhand:
                if (AndroidBackend.instannce.loginCheck(MyHistoryActivity.this)) {
                    switchToTab(1);
                }
                break;
            case R.id.btn_my_recruitment:
                if (AndroidBackend.instannce.loginCheck(MyHistoryActivity.this)) {
                    switchToTab(2);
                }
                break;
            case R.id.btn_my_employment:
                if (AndroidBackend.instannce.loginCheck(MyHistoryActivity.this)) {
                    switchToTab(3);
                }
                break;
            default:
                break;
        }

    }
}
