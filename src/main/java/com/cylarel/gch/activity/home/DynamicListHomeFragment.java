/*
 * Hosts three DynamicListFragment pages in a pager under a three-tab header. Like the circle
 * fragment, it inflates once and defers initView to lazyLoad until the fragment is prepared,
 * visible and not yet loaded. The header and the pager are kept in sync through initTitleTab,
 * which styles the selected tab and moves the pager; both header clicks and the page-change
 * listener call it. The third tab requires login and otherwise opens the login screen. Activity
 * results that reach this fragment through the nested compat callback are forwarded to the visible
 * child page.
 */
package com.cylarel.gch.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylarel.gch.ForResultNestedCompatFragment;
import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;
import com.cylarel.gch.utils.DataChangeEvent;
import com.cylarel.gch.utils.ISubListener;
import com.cylarel.gch.utils.Utils;
import com.cylarel.gch.view.NoScrollViewpager;

import java.util.ArrayList;
import java.util.List;

public class DynamicListHomeFragment extends ForResultNestedCompatFragment implements ISubListener {
    View view;
    RelativeLayout dynamic_all_rl;
    RelativeLayout dynamic_hot_rl;
    RelativeLayout dynamic_follow_rl;
    TextView dynamic_all_tv;
    TextView dynamic_hot_tv;
    TextView dynamic_follow_tv;
    ArrayList<Fragment> fragments;
    HomeFragmentPagerAdapter adapter;
    NoScrollViewpager dynamic_pager;
    boolean isPrepared;
    private boolean mHasLoadedOnce;
    public DynamicListHomeFragment() {
        mTitle = "动态";
        isPageStart=false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.frag_dynamic_home, container, false);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void lazyLoad() {
        // Runs initView at most once; later visibility changes return here.
        if (!isPrepared || !isVisible || mHasLoadedOnce)  return;
        initView();
    }

    private void initView()
    {
        dynamic_all_rl= (RelativeLayout) view.findViewById(R.id.dynamic_all_rl);
        dynamic_hot_rl= (RelativeLayout) view.findViewById(R.id.dynamic_hot_rl);
        dynamic_follow_rl= (RelativeLayout) view.findViewById(R.id.dynamic_follow_rl);
        dynamic_all_tv= (TextView) view.findViewById(R.id.dynamic_all_tv);
        dynamic_hot_tv= (TextView) view.findViewById(R.id.dynamic_hot_tv);
        dynamic_follow_tv= (TextView) view.findViewById(R.id.dynamic_follow_tv);
        dynamic_pager= (NoScrollViewpager) view.findViewById(R.id.dynamic_pager);
        fragments=new ArrayList<>();
        dynamic_all_rl.setOnClickListener(this);
        dynamic_hot_rl.setOnClickListener(this);
        dynamic_follow_rl.setOnClickListener(this);
        // Set before the pager is built, so a re-entrant lazyLoad returns early.
        mHasLoadedOnce=true;
        initVIewPager();
    }
    private void initVIewPager()
    {
        fragments=new ArrayList<>();
        // Page order 0, 1, 2 must match the indices that onClick and initTitleTab use for the all,
        // hot and follow headers.
        fragments.add(DynamicListFragment.newInstance("N"));
        fragments.add(DynamicListFragment.newInstance("RH"));
        fragments.add(DynamicListFragment.newInstance("F"));
        FragmentManager fragmentManager=getChildFragmentManager();
        // Keeps one page on each side alive, so from the middle page all three stay created.
        dynamic_pager.setOffscreenPageLimit(1);
        adapter=new HomeFragmentPagerAdapter(fragmentManager,fragments);
        dynamic_pager.setAdapter(adapter);
        dynamic_pager.setCurrentItem(0);
        initTitleTab(0);

        // Keeps the header styling in step whenever the pager changes page, including changes made
        // by setCurrentItem.
        dynamic_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                initTitleTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dynamic_pager.setNoScroll(true);
    }


    @Override
    public void onDataChangeEvent(DataChangeEvent event) {
        // Every event resets the pager to the first tab, whatever its targets.
        dynamic_pager.setCurrentItem(0);
        initTitleTab(0);
    }

    @Override
    public void notifyAllActivity() {

    }

    /**
     * The selected tab gets the dark colour and 15sp, the others grey and 14sp; an index outside 0
     * to 2 leaves the styles unchanged but still moves the pager.
     */
    private void initTitleTab(int i)
    {
        if(i==0)
        {
            dynamic_all_tv.setTextColor(getResources().getColor(R.color.grey_home_dark));
            dynamic_hot_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_follow_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_all_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            dynamic_hot_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            dynamic_follow_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }
        else if(i==1)
        {
            dynamic_all_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_hot_tv.setTextColor(getResources().getColor(R.color.grey_home_dark));
            dynamic_follow_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_all_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            dynamic_hot_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            dynamic_follow_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        }
        else if (i==2)
        {
            dynamic_all_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_hot_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_follow_tv.setTextColor(getResources().getColor(R.color.grey_home_dark));
            dynamic_all_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            dynamic_hot_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            dynamic_follow_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
        // Called from onPageSelected with the page already current, so ViewPager ignores it and no
        // selection loop occurs.
        dynamic_pager.setCurrentItem(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.dynamic_all_rl:
                dynamic_pager.setCurrentItem(0);
                initTitleTab(0);
                break;
            case R.id.dynamic_hot_rl:
                dynamic_pager.setCurrentItem(1);
                initTitleTab(1);
                break;
            case R.id.dynamic_follow_rl:
                // The follow tab opens only for a logged-in user; otherwise the pager stays where
                // it was.
                if (Utils.isLogin(getActivity())) {
                    dynamic_pager.setCurrentItem(2);
                    initTitleTab(2);
                } else
                {
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    // Request code 200; the result comes back through
                    // onActivityResultNestedCompat, which forwards it to the visible child, and
                    // nothing here switches tabs after login.
                    startActivityForResult(intent,200);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Returns the prebuilt page instances; FragmentPagerAdapter asks getItem only when the manager
     * holds no fragment for that position.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter
    {
        ArrayList<Fragment> fragments;
        public HomeFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
    @Override
    public void onActivityResultNestedCompat(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNestedCompat(requestCode, resultCode, data);
        // The shown child, which started the request, gets the result and filters by request
        // code itself. getFragments can hold null slots, hence the check.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getUserVisibleHint()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

}
