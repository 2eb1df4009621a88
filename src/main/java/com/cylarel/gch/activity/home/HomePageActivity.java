/*
 * Hosts a three-tab home screen whose pages are fragments in a NoScrollViewpager, with a header
 * per tab (a RelativeLayout, a label and an indicator view) that initTitleTab keeps in step with
 * the pager. A tap on a header, a page selection, or an event whose ResponseDto message is
 * "goGuanzhu" all select the tab through initTitleTab. A "new posts" badge on the second header is
 * stored under the shared-preferences key "isPostNew": UserMessage events set it, and opening the
 * second tab clears it. The activity registers with ListenerManager in onCreate and, on every
 * resume, broadcasts a PagerDto(0) event addressed to MainActivity.
 */
package com.cylarel.gch.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.BaseFragmentActivity;
import com.cylarel.gch.MainActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.activity.post.PostListHOmeFragment;
import com.cylarel.gch.activity.search.SearchHomeActivity;
import com.cylarel.gch.entity.UserMessage;
import com.cylarel.gch.entity.base.PagerDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.ListenerManager;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.NoScrollViewpager;

import java.util.ArrayList;

public class HomePageActivity extends BaseFragmentActivity implements ISubListener {
    /**
     * Created during activity construction on the main thread and bound to that thread's looper,
     * so onDataChangeEvent can hand view updates back to it whatever thread delivers the event.
     */
    private Handler handler = new Handler();
    RelativeLayout homepage_memoir_rl;// 回忆页面
    RelativeLayout homepage_dynamic_rl;// 动态页面
    RelativeLayout homepage_circle_rl;// 圈子页面
    TextView homepage_memoir_tv;
    TextView homepage_dynamic_tv;
    TextView homepage_circle_tv;
    View homepage_memoir_view;// 回忆
    View homepage_dynamic_view;// 动态
    View homepage_circle_view;// 圈子
    NoScrollViewpager homepage_pager;
    HomeFragmentPagerAdapter adapter;
    ArrayList<Fragment> fragments;
    ImageView homepage_search_bt;
    ImageView ivPostNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPageStart = false;
        setContentView(R.layout.activity_homepage);
        mTitle = "首页";
        // Order matters: initVIewPager ends in initTitleTab, which uses the header views and
        // homepage_pager that initView looks up.
        initView();
        initVIewPager();
        // Registered only after the views and pager exist, because onDataChangeEvent touches both.
        ListenerManager.getInstance().registerListtener(this);

    }

    private void initView() {
        homepage_memoir_rl = (RelativeLayout) findViewById(R.id.homepage_memoir_rl);
        homepage_dynamic_rl = (RelativeLayout) findViewById(R.id.homepage_dynamic_rl);
        homepage_circle_rl = (RelativeLayout) findViewById(R.id.homepage_circle_rl);

        homepage_memoir_tv = (TextView) findViewById(R.id.homepage_memoir_tv);
        homepage_dynamic_tv = (TextView) findViewById(R.id.homepage_dynamic_tv);
        homepage_circle_tv = (TextView) findViewById(R.id.homepage_circle_tv);

        homepage_memoir_view = findViewById(R.id.homepage_memoir_view);
        homepage_dynamic_view = findViewById(R.id.homepage_dynamic_view);
        homepage_circle_view = findViewById(R.id.homepage_circle_view);

        homepage_search_bt = (ImageView) findViewById(R.id.homepage_search_bt);

        ivPostNew = (ImageView) findViewById(R.id.ivPostNew);
        homepage_pager = (NoScrollViewpager) findViewById(R.id.homepage_pager);
        // Restores the badge from the stored flag; a missing key counts as false, so the badge
        // starts hidden.
        ivPostNew.setVisibility(Utils.getSp().getBoolean("isPostNew", false) ? View.VISIBLE : View.GONE);
        // The activity is the click listener for the three headers and the search button, and
        // onClick dispatches on the view id.
        homepage_memoir_rl.setOnClickListener(this);
        homepage_dynamic_rl.setOnClickListener(this);
        homepage_circle_rl.setOnClickListener(this);

        homepage_search_bt.setOnClickListener(this);

    }

    private void initVIewPager() {
        // List order fixes the tab indices used by onClick and initTitleTab: 0 is
        // DynamicListHomeFragment, 1 is PostListHOmeFragment, 2 is CircleHomeFragment.
        fragments = new ArrayList<Fragment>();
        // 回忆页面
        fragments.add(new DynamicListHomeFragment());
        // 动态页面
        fragments.add(new PostListHOmeFragment());
        // 圈子页面
        fragments.add(new CircleHomeFragment());
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Keeps pages within one position of the current one alive; with three pages, all three
        // stay created while the middle tab is shown.
        homepage_pager.setOffscreenPageLimit(1);
        adapter = new HomeFragmentPagerAdapter(fragmentManager, fragments);
        homepage_pager.setAdapter(adapter);
        homepage_pager.setCurrentItem(0);
        // The page-change listener is attached only after this, so the starting header state is
        // painted directly here.
        initTitleTab(0);
        homepage_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // initTitleTab moves the pager to the page that is already current, so the call
                // selects nothing new and does not re-enter this listener.
                initTitleTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        homepage_pager.setNoScroll(true);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.homepage_memoir_rl:
                initTitleTab(0);
                break;
            case R.id.homepage_dynamic_rl:
                // Opening the second tab counts as seeing the new posts: the badge is hidden and
                // the stored flag is cleared with commit, so the badge also stays hidden the next
                // time initView runs.
                initTitleTab(1);
                //已经查看了动态
                ivPostNew.setVisibility(View.GONE);
                Utils.getSp().edit().putBoolean("isPostNew", false).commit();
                break;
            case R.id.homepage_circle_rl:
                initTitleTab(2);
                break;
            case R.id.homepage_search_bt:
                Intent intent = new Intent(this, SearchHomeActivity.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including the first one after onCreate; the int array lists the
        // target class hash codes, and receivers filter on them the way onDataChangeEvent below
        // does.
        ListenerManager.getInstance().sendDataChange(
                new DataChangeEvent<>(new PagerDto(0), new int[]{MainActivity.class.hashCode()}));
    }

    /**
     * Highlights label i in load_more_color, greys the other two, and shows only indicator i. It
     * then moves the pager. An index outside 0 to 2 leaves the headers untouched but still reaches
     * setCurrentItem, which the pager clamps to its page range.
     */
    private void initTitleTab(int i) {
        if (i == 0) {// 回忆
            homepage_memoir_tv.setTextColor(getResources().getColor(R.color.load_more_color));
            homepage_dynamic_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_circle_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_memoir_view.setVisibility(View.VISIBLE);
            homepage_dynamic_view.setVisibility(View.INVISIBLE);
            homepage_circle_view.setVisibility(View.INVISIBLE);
        } else if (i == 1) {// 动态
            homepage_memoir_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_dynamic_tv.setTextColor(getResources().getColor(R.color.load_more_color));
            homepage_circle_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_memoir_view.setVisibility(View.INVISIBLE);
            homepage_dynamic_view.setVisibility(View.VISIBLE);
            homepage_circle_view.setVisibility(View.INVISIBLE);

        } else if (i == 2) {// 圈子
            homepage_memoir_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_dynamic_tv.setTextColor(getResources().getColor(R.color.home_grey));
            homepage_circle_tv.setTextColor(getResources().getColor(R.color.load_more_color));
            homepage_memoir_view.setVisibility(View.INVISIBLE);
            homepage_dynamic_view.setVisibility(View.INVISIBLE);
            homepage_circle_view.setVisibility(View.VISIBLE);

        }
        homepage_pager.setCurrentItem(i);
    }

    /**
     * Serves the fragments by index from the same list object the activity built, so getCount
     * always matches that list.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @Override
    public void onDataChangeEvent(final DataChangeEvent event) {
        // Events reach every registered listener; this one acts only on those whose Targets
        // include this class's hash code. The "goGuanzhu" branch switches to tab 2 on the
        // delivering thread, while the UserMessage branch defers its work to handler.
        if (event.Targets.contains(HomePageActivity.class.hashCode())) {
            if (event.Result instanceof ResponseDto) {
                String message = ((ResponseDto) event.Result).message;
                if ("goGuanzhu".equals(message)) {
                    initTitleTab(2);
                }
            }
            if (event.Result instanceof UserMessage) {
                // event is final so this Runnable can still read it when the main thread runs it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserMessage userMessage = ((UserMessage) event.Result);
                        ivPostNew.setVisibility(userMessage.isRefresh ? View.VISIBLE : View.GONE);
                        LogUtils.e(" ivPostNew visibility " + userMessage.isRefresh);
                        // Saving isRefresh lets initView restore the same badge state the next
                        // time the activity is created.
                        Utils.getSp().edit().putBoolean("isPostNew", userMessage.isRefresh).commit();
                    }
                });

            }
        }
    }

    @Override
    public void notifyAllActivity() {

    }
}
