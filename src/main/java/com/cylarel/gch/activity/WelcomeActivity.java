/*
 * Pages through the welcome fragments with a FragmentPagerAdapter, and each position gets a
 * WelcomeFragment built for that index.
 */
package com.cylarel.gch.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.cylarel.gch.R;

/**
 * The first-run guide: the four WelcomeFragment pages, whose buttons go on to SplashActivity.
 */
public class WelcomeActivity extends FragmentActivity {

    /**
     * The page count; positions 0 to 3 are passed to WelcomeFragment.
     */
    static final int PAGES = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only for a page the fragment manager doesn't already
                // hold, so each position is created once per manager.
                return new WelcomeFragment(position);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });
    }
}
