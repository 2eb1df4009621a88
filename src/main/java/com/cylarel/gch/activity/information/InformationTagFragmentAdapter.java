/*
 * Backs a page adapter with a fixed list of tag fragments, returning the fragment at each position
 * and the list size as the page count.
 */
package com.cylarel.gch.activity.information;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of channel tags on the information tab, one InformationTagFragment each.
 */
public class InformationTagFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference and not copied, so the list order is the page order and getItem and
     * getCount both read it directly.
     */
    private List<InformationTagFragment> fragments;

    public InformationTagFragmentAdapter(FragmentManager fm, List<InformationTagFragment> fragments) {
        super(fm);
        this.fragments = fragments;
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
