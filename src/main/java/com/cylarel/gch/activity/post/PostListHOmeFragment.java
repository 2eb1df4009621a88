/*
 * Hosts one PostListFragment per post-type code in a pager linked to a scrollable TabLayout. The
 * codes come from the POST_TYPE children with the first entry dropped, and the same childCategory
 * list sets the page count and the tab titles. Setup runs once through lazyLoad after the view is
 * inflated and visible. Tab selection restyles the tabs and moves the pager, while two header
 * boxes select pages 0 and 1 through initTitleTab.
 */
package com.cylarel.gch.activity.post;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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

import com.cylarel.gch.BaseFragment;
import com.cylarel.gch.R;
import com.cylarel.gch.storage.entity.code.Code;
import com.cylarel.gch.storage.entity.code.CodeItem;
import com.cylarel.gch.view.NoScrollViewpager;

import java.util.ArrayList;

public class PostListHOmeFragment extends BaseFragment{


    /**
     * Set once the layout has been inflated; lazyLoad needs it together with isVisible.
     */
    boolean isPrepared;
    /**
     * Set in initView so the tabs and child fragments are built only once.
     */
    private boolean mHasLoadedOnce;

    // viewpager
    TabLayout xTablayout;
    RelativeLayout dynamic_all_rl,dynamic_hot_rl;
    TextView dynamic_all_tv,dynamic_hot_tv;
    NoScrollViewpager dynamic_pager;
    HomeFragmentPagerAdapter adapter;

    View view;
    /**
     * The codes for the child pages; the pager adapter reads it directly for the page count and
     * titles.
     */
    ArrayList<CodeItem> childCategory = new ArrayList<>();
    ArrayList<Fragment> fragments;


    public PostListHOmeFragment(){
        mTitle = "头条";
        isPageStart=false;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only on the first call and kept for later ones; it is detached from
        // its old parent before being returned.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_post_home, container, false);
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
        // Builds the view only when it has been inflated, the fragment is visible, and it was not
        // built before.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }else {
            initView();

        }
    }

    private void initView() {
        xTablayout=(TabLayout) view.findViewById(R.id.xTablayout);
        dynamic_all_rl=(RelativeLayout) view.findViewById(R.id.dynamic_all_rl);
        dynamic_hot_rl=(RelativeLayout) view.findViewById(R.id.dynamic_hot_rl);
        dynamic_all_tv=(TextView) view.findViewById(R.id.dynamic_all_tv);
        dynamic_hot_tv=(TextView) view.findViewById(R.id.dynamic_hot_tv);
        dynamic_pager=(NoScrollViewpager) view.findViewById(R.id.dynamic_pager);

        fragments=new ArrayList<>();

        dynamic_all_rl.setOnClickListener(this);
        dynamic_hot_rl.setOnClickListener(this);

        mHasLoadedOnce=true;
        initVIewPager();

    }

    private void initVIewPager(){
        fragments=new ArrayList<>();

        childCategory.addAll(Code.childrenOfExtra(Code.Function.POST_TYPE));
        // The first child code is dropped, so it gets neither a fragment nor a tab.
        childCategory.remove(0);
        if (childCategory.size()>0){
            for (int i=0;i<childCategory.size();i++){
                // Each remaining code gets one fragment, in order, so fragments and childCategory
                // have the same size and index n of each belong together.
                fragments.add(PostListFragment.newInstance(childCategory.get(i).realmGet$code(),childCategory.get(i).realmGet$name()));
            }
        }

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        FragmentManager fragmentManager = getChildFragmentManager();

        dynamic_pager.setOffscreenPageLimit(1);
        adapter =new HomeFragmentPagerAdapter(fragmentManager,fragments);
        dynamic_pager.setAdapter(adapter);
        dynamic_pager.setCurrentItem(0);
        dynamic_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // initTitleTab restyles the two header labels and sets the pager item again to the
                // same position.
                initTitleTab(position);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        dynamic_pager.setNoScroll(true);


        xTablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // 将TabLayout和ViewPager关联起来
        xTablayout.setupWithViewPager(dynamic_pager);
        xTablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab is drawn as a new 15sp dark TextView, and the pager is moved to
                // its position.
                tab.setCustomView(null);

                TextView textview = new TextView(getActivity());
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textview.setText(tab.getText());
                textview.setTextColor(getResources().getColor(R.color.grey_home_dark));
                tab.setCustomView(textview);
                dynamic_pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // A tab that loses selection gets a 14sp lighter TextView, so only the selected
                // tab looks emphasized.
                tab.setCustomView(null);
                TextView textview = new TextView(getActivity());
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textview.setTextColor(getResources().getColor(R.color.grey_home));
                textview.setText(tab.getText());
                tab.setCustomView(textview);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    private void initTitleTab(int i){
        // Only positions 0 and 1 change the header labels; any other index just moves the pager.
        if (i==0){
            dynamic_all_tv.setTextColor(getResources().getColor(R.color.grey_home_dark));
            dynamic_hot_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_all_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            dynamic_hot_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }else  if(i==1){
            dynamic_all_tv.setTextColor(getResources().getColor(R.color.grey_home));
            dynamic_hot_tv.setTextColor(getResources().getColor(R.color.grey_home_dark));
            dynamic_all_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            dynamic_hot_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        dynamic_pager.setCurrentItem(i);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dynamic_all_rl:
                dynamic_pager.setCurrentItem(0);
                initTitleTab(0);
                break;
            case R.id.dynamic_hot_rl:
                dynamic_pager.setCurrentItem(1);
                initTitleTab(1);
                break;
        }
    }

    /**
     * An inner class so it can read the outer childCategory for the count and titles, while
     * getItem returns the prebuilt fragments.
     */
    public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;
        public HomeFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {

            super(fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps the index inside childCategory; with the count equal to its size,
            // it returns the name at the same position.
            return childCategory.get(position % childCategory.size()).realmGet$name();

        }

        @Override
        public int getCount() {
            return childCategory.size();
        }

    }


}
