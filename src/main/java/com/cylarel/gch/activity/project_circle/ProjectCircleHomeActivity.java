/*
 * Hosts four feed pages in a NoScrollViewpager, switched by a row of four tab layouts, plus search
 * and publish buttons. initVIewPager builds a fixed page list: three HotCircleFragment instances
 * constructed with 2, 1 and 3, then a MyCircleFragment, all wrapped in MyFragmentPagerAdapter. Tab
 * taps and onPageSelected both go through initTitleTab, the one place that recolors the tab
 * labels, shows the selected underline and moves the pager, so labels and page stay in step. A
 * result with request code PUBLISH_DYNAMIC sends the activity back to page 0 and tells that page's
 * fragment to reload.
 */
package com.cylarel.gch.activity.project_circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.BaseActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.project_circle.circle_home.HotCircleFragment;
import com.cylarel.gch.activity.project_circle.circle_home.MyCircleFragment;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.cylarel.gch.utils.DialogUtils;
import com.cylarel.gch.view.NoScrollViewpager;

import java.util.ArrayList;

/**
 * 项目状态首页面
 */
public class ProjectCircleHomeActivity extends BaseActivity {
    /**
     * Tab widgets come in four parallel sets of layout, label and underline view; every branch of
     * initTitleTab leaves exactly one label white and one underline visible.
     */
    NoScrollViewpager project_home_pager;
    RelativeLayout project_home_hot_rl, project_home_new_rl, project_home_circle_rl, project_home_recommend_rl;
    TextView project_home_hot_tv, project_home_new_tv, project_home_circle_tv, project_home_recommend_tv;
    View project_home_hot_view, project_home_new_view, project_home_circle_view, project_home_recommend_view;
    ImageView project_home_search_iv, project_home_release_iv;

    /**
     * The order of this list fixes the tab mapping: index 0 is the "new" tab, 1 "hot", 2
     * "recommend" and 3 "circle", matching onClick and initTitleTab.
     */
    ArrayList<Fragment> fragments;
    MyFragmentPagerAdapter adapter;
    /**
     * Held in its own field because onActivityResult calls getAllDynamic on this page-0 fragment.
     */
    HotCircleFragment hotCircleFragment;
    /**
     * Request code compared in onActivityResult; the reload only happens when a result arrives
     * with this value.
     */
    public static int PUBLISH_DYNAMIC = 100;

    public String curFragmentTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_home);
        initVIew();
        initVIewPager();
    }

    private void initVIew() {
        project_home_hot_rl = (RelativeLayout) findViewById(R.id.project_home_hot_rl);
        project_home_new_rl = (RelativeLayout) findViewById(R.id.project_home_new_rl);
        project_home_circle_rl = (RelativeLayout) findViewById(R.id.project_home_circle_rl);
        project_home_recommend_rl = (RelativeLayout) findViewById(R.id.project_home_recommend_rl);

        project_home_hot_tv = (TextView) findViewById(R.id.project_home_hot_tv);
        project_home_new_tv = (TextView) findViewById(R.id.project_home_new_tv);
        project_home_circle_tv = (TextView) findViewById(R.id.project_home_circle_tv);
        project_home_recommend_tv = (TextView) findViewById(R.id.project_home_recommend_tv);

        project_home_hot_view = findViewById(R.id.project_home_hot_view);
        project_home_new_view = findViewById(R.id.project_home_new_view);
        project_home_circle_view = findViewById(R.id.project_home_circle_view);
        project_home_recommend_view = findViewById(R.id.project_home_recommend_view);

        project_home_search_iv = (ImageView) findViewById(R.id.project_home_search_iv);
        project_home_release_iv = (ImageView) findViewById(R.id.project_home_release_iv);

        project_home_pager = (NoScrollViewpager) findViewById(R.id.project_home_pager);

        project_home_hot_rl.setOnClickListener(this);
        project_home_new_rl.setOnClickListener(this);
        project_home_circle_rl.setOnClickListener(this);
        project_home_recommend_rl.setOnClickListener(this);
        project_home_search_iv.setOnClickListener(this);
        project_home_release_iv.setOnClickListener(this);
    }

    private void initVIewPager() {
        fragments = new ArrayList<Fragment>();
        // Each HotCircleFragment gets a different constructor value, so reordering these adds
        // changes which feed appears under which tab.
        hotCircleFragment = new HotCircleFragment(2);
        fragments.add(hotCircleFragment);
        fragments.add(new HotCircleFragment(1));
        fragments.add(new HotCircleFragment(3));
        fragments.add(new MyCircleFragment());

        FragmentManager fragmentManager = getSupportFragmentManager();
        // One page is kept alive on each side of the current one. FragmentPagerAdapter keeps its
        // fragment instances in the FragmentManager even when their views are torn down.
        project_home_pager.setOffscreenPageLimit(1);
        adapter = new MyFragmentPagerAdapter(fragmentManager, fragments);
        project_home_pager.setAdapter(adapter);
        // The page listener is registered only after this call, so onPageSelected does not fire
        // for the first page; initTitleTab(0) sets the starting highlight explicitly.
        project_home_pager.setCurrentItem(0);
        initTitleTab(0);
        project_home_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the page changes by any route other than a
                // tab tap.
                initTitleTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        project_home_pager.setNoScroll(true);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to pager indexes here. The "new" layout maps to 0 and the "hot" layout to 1,
        // the reverse of the order in which the fields are declared.
        switch (v.getId()) {
            case R.id.project_home_new_rl:
                initTitleTab(0);
                break;
            case R.id.project_home_hot_rl:
                initTitleTab(1);
                break;
            case R.id.project_home_recommend_rl:
                initTitleTab(2);
                break;
            case R.id.project_home_circle_rl:
                initTitleTab(3);
                break;
            case R.id.project_home_search_iv:
                Intent intent = new Intent(ProjectCircleHomeActivity.this, SearchHomeActivity.class);
                startActivity(intent);
                break;
            case R.id.project_home_release_iv:
                DialogUtils.publishDynamic(ProjectCircleHomeActivity.this);
                break;
        }
    }

    /**
     * Any position other than 0, 1 or 2 falls to the last branch and highlights the "circle" tab,
     * and the position is passed unchanged to setCurrentItem. For example, initTitleTab(2) turns
     * only the recommend label white, shows only project_home_recommend_view, and moves to page 2,
     * the HotCircleFragment built with 3.
     */
    private void initTitleTab(int position) {
        if (position == 0) {
            project_home_hot_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_new_tv.setTextColor(getResources().getColor(R.color.white));
            project_home_circle_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_recommend_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_hot_view.setVisibility(View.GONE);
            project_home_new_view.setVisibility(View.VISIBLE);
            project_home_circle_view.setVisibility(View.GONE);
            project_home_recommend_view.setVisibility(View.GONE);
        } else if (position == 1) {
            project_home_hot_tv.setTextColor(getResources().getColor(R.color.white));
            project_home_new_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_circle_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_recommend_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_hot_view.setVisibility(View.VISIBLE);
            project_home_new_view.setVisibility(View.GONE);
            project_home_circle_view.setVisibility(View.GONE);
            project_home_recommend_view.setVisibility(View.GONE);
        } else if (position == 2) {
            project_home_hot_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_new_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_circle_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_recommend_tv.setTextColor(getResources().getColor(R.color.white));
            project_home_hot_view.setVisibility(View.GONE);
            project_home_new_view.setVisibility(View.GONE);
            project_home_circle_view.setVisibility(View.GONE);
            project_home_recommend_view.setVisibility(View.VISIBLE);
        } else {
            project_home_hot_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_new_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_circle_tv.setTextColor(getResources().getColor(R.color.white));
            project_home_recommend_tv.setTextColor(getResources().getColor(R.color.tab_color));
            project_home_hot_view.setVisibility(View.GONE);
            project_home_new_view.setVisibility(View.GONE);
            project_home_circle_view.setVisibility(View.VISIBLE);
            project_home_recommend_view.setVisibility(View.GONE);
        }
        project_home_pager.setCurrentItem(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result for this request, including a canceled one,
        // resets to page 0 and reloads its feed.
        if (requestCode == PUBLISH_DYNAMIC) {
            // Page 0 is selected before the reload so that the refreshed feed is the visible one.
            project_home_pager.setCurrentItem(0);
            initTitleTab(0);
            hotCircleFragment.getAllDynamic();
        }
    }

    /**
     * Serves pages straight from the list passed in, which is the activity's fragments list by
     * reference. getCount and getItem therefore follow that list, which is filled once before
     * setAdapter.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
