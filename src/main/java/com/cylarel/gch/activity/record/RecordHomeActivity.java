/*
 * Hosts two child activities in a TabHost: construction dynamics (tab 0) and project list (tab 1),
 * switched by two buttons that are restyled to show which one is selected. The selected index is
 * kept in a PagerDto that is added to stateList, so it can be read back from the saved instance
 * state when the activity is recreated. The activity registers itself with ListenerManager. On
 * resume it sends an event addressed by MainActivity's class hash code, and it reacts to events
 * addressed by its own class hash code by restyling the buttons. Activity results are forwarded to
 * whichever child tab is current.
 */
package com.cylarel.gch.activity.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.base.BaseTabActivity;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.view.OnTabActivityResultListener;

/**
 * 施工记录首页
 */
public class RecordHomeActivity extends BaseTabActivity implements View.OnClickListener,ISubListener {

    /**
     * Static, so other classes can reach the tab host and buttons; each new instance overwrites
     * them in initView.
     */
    public static TabHost mTabHost;
    public static Button tab_constru_dynamic, tab_project;
    private Intent mIntent;
    /**
     * Its currentPage field stores the selected tab index, not a list page.
     */
    private PagerDto pager = new PagerDto(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_home);
        stateList.add(pager);
        if (savedInstanceState != null) {
            // stateList is read at index 0, the slot the pager was added to just above.
            getInstanceState(savedInstanceState);
            pager = (PagerDto) stateList.get(0);
        }
        initView();
        ListenerManager.getInstance().registerListtener(this);
    }

    private void initView() {
        tab_constru_dynamic = (Button) findViewById(R.id.tab_constru_dynamic);
        tab_constru_dynamic.setOnClickListener(this);
        tab_project = (Button) findViewById(R.id.tab_project);
        tab_project.setOnClickListener(this);

        findViewById(R.id.btn_index_title_right).setOnClickListener(this);
        mTabHost = getTabHost();
        prepareIntent();
        // Restores the tab that was selected before recreation, or tab 0 on a fresh start.
        changetab(pager.currentPage);
    }

    private void prepareIntent() {
        mIntent = new Intent(this, RecordConstruDynamicListActivity.class);
        mTabHost.addTab(buildTabSpec("tab0", R.string.app_name,
                R.drawable.ic_launcher, mIntent));
        mIntent = new Intent(this, RecordProjectListActivity.class);
        mTabHost.addTab(buildTabSpec("tab1", R.string.app_name,
                R.drawable.ic_launcher, mIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         final Intent content) {
        return mTabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_constru_dynamic:
                changetab(0);
                break;
            case R.id.tab_project:
                changetab(1);
                break;
            case R.id.btn_index_title_right:
                Intent intent = new Intent(this, SearchHomeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The event carries PagerDto(1) and names its target by MainActivity's class hash code,
        // the same scheme onDataChangeEvent uses to filter.
        ListenerManager.getInstance().sendDataChange(new DataChangeEvent(new PagerDto(1),
                new int[]{MainActivity.class.hashCode()}));
    }

    /**
     * Any value other than 0 selects the second tab, but the value itself is stored in
     * pager.currentPage.
     */
    public void changetab(int type) {

        if (type == 0) {
            mTabHost.setCurrentTab(0);
            changetab(tab_constru_dynamic, R.drawable.switch_frame_left);
        } else {
            mTabHost.setCurrentTab(1);
            changetab(tab_project, R.drawable.switch_frame_right);
        }

        pager.currentPage = type;
        LogUtils.e(stateList.get(0).toString());

    }

    /**
     * Both buttons are reset to a transparent background and blue text first, so only the given
     * button ends up highlighted with white text.
     */
    public void changetab(Button tab, int rid) {
        tab_constru_dynamic.setBackgroundResource(R.color.transparent);
        tab_project.setBackgroundResource(R.color.transparent);
        tab_constru_dynamic.setTextColor(Color.parseColor("#12B7f5"));
        tab_project.setTextColor(Color.parseColor("#12B7f5"));
        tab.setBackgroundResource(rid);
        tab.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e("RecordHomeActivity");
        // Results are passed only to a current child that implements OnTabActivityResultListener;
        // the default handling still runs afterwards.
        Activity subActivity = getLocalActivityManager().getCurrentActivity();
        if (subActivity instanceof OnTabActivityResultListener) {
            OnTabActivityResultListener resultListener = (OnTabActivityResultListener) subActivity;
            resultListener.onTabActivityResult(requestCode, resultCode,
                    data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void notifyAllActivity() {

    }

    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Events are matched by comparing class hash codes. A matching event only restyles the
        // buttons; the shown tab and pager.currentPage are not changed.
        if (event.Target == getClass().hashCode()) {
            if (event.Result instanceof PagerDto) {

                if (((PagerDto) event.Result).currentPage == 0) {
                    changetab(tab_constru_dynamic, R.drawable.switch_frame_left);
                } else {
                    changetab(tab_project, R.drawable.switch_frame_right);
                }
            }
        }
    }
}
