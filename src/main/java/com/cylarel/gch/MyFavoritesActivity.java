/*
 * Shows four favorites lists as activities in a tab host, under a custom bar of four buttons, each
 * with a highlight image and a label. A button click passes the login check and then calls
 * switchToTab. switchToTab restyles the bar and moves the tab host to the same index. The back
 * button finishes the activity.
 */
package com.cylarel.gch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylarel.gch.activity.base.BaseTabActivity;
import com.cylarel.gch.utils.AndroidBackend;

/**
 * 我的收藏：四个标签页（动态、实录、帖子、资讯），与 MyHistoryActivity 的做法相同。
 * 标签序号 0 到 3 在 initTabs、highlights/highText 数组和 onClick 里必须一致。
 */
public class MyFavoritesActivity extends BaseTabActivity implements View.OnClickListener {
    private TabHost tabHost;
    private TextView[] highText;//标签按钮的选中字体
    private ImageView[] highlights;// 标签按钮的选中状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        initViews();
    }

    /**
     * @Description 初始化选项卡
     */
    private void initTabs() {
        tabHost = getTabHost();
        // Tabs must be added in the same order as the buttons, highlights and labels, since the
        // bar and the tab host share indexes 0 to 3.
        tabHost.addTab(tabHost.newTabSpec("dynamic").setIndicator("dynamic")
                .setContent(new Intent(this, MyFavoritesDynamicActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("record").setIndicator("record")
                .setContent(new Intent(this, MyFavoritesRecordDynamicActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("post").setIndicator("post")
                .setContent(new Intent(this, MyFavoritesPostActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("information").setIndicator("information")
                .setContent(new Intent(this, MyFavoritesInformationActivity.class)));
        tabHost.setCurrentTab(0);
    }

    /**
     * @Description 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText("我·收藏");
        // The button, highlight and label arrays are listed in tab order, so entry i of each
        // belongs to tab i whatever its id says.
        RelativeLayout[] buttons = new RelativeLayout[]{(RelativeLayout) findViewById(R.id.btn_my_dynamic),
                (RelativeLayout) findViewById(R.id.btn_my_secondhand),
                (RelativeLayout) findViewById(R.id.btn_my_recruitment),
                (RelativeLayout) findViewById(R.id.btn_my_employment)};
        for (RelativeLayout button : buttons) {
            button.setClickable(true);
            button.setOnClickListener(this);
        }

        highlights = new ImageView[]{(ImageView) findViewById(R.id.hl_btn_my_dynamic),
                (ImageView) findViewById(R.id.hl_btn_my_secondhand),
                (ImageView) findViewById(R.id.hl_btn_my_recruitment),
                (ImageView) findViewById(R.id.hl_btn_my_employment)};

        highText = new TextView[]{(TextView) findViewById(R.id.dynamic_text),
                (TextView) findViewById(R.id.secondhand_text),
                (TextView) findViewById(R.id.recruitment_text),
                (TextView) findViewById(R.id.employment_text)};

        findViewById(R.id.lineLeft).setOnClickListener(this);
        // initTabs must run before switchToTab, which needs tabHost. Tab 0 is shown without a
        // login check.
        initTabs();
        switchToTab(0);
    }

    /**
     * @Description 切换到指定的Tab选项卡
     */
    private void switchToTab(int index) {
        // Every highlight and label is reset to the unselected look before the chosen one is
        // marked, so exactly one tab looks selected.
        for (ImageView hl : highlights) {
            hl.setVisibility(View.INVISIBLE);
        }
        for (TextView hlt : highText) {
            // #646464 is the unselected label color; #12B7f5 below is the selected one.
            hlt.setTextColor(Color.parseColor("#646464"));
        }
        highlights[index].setVisibility(View.VISIBLE);
        highText[index].setTextColor(Color.parseColor("#12B7f5"));
        // index must be 0 to 3; any other value would overrun the arrays.
        tabHost.setCurrentTab(index);
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.lineLeft:
                finish();
                return;
            case R.id.btn_my_dynamic:
                index = 0;
                break;
            case R.id.btn_my_secondhand:
                index = 1;
                break;
            case R.id.btn_my_recruitment:
                index = 2;
                break;
            case R.id.btn_my_employment:
                index = 3;
                break;
            // Unknown view ids do nothing.
            default:
                return;
        }
        // When the login check fails, the bar and the tab stay as they were.
        if (AndroidBackend.instannce.loginCheck(MyFavoritesActivity.this)) {
            switchToTab(index);
        }
    }
}
