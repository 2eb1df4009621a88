package com.cylarel.gch.adapter;

import android.support.v4.view.ViewPager;

/**
 * Page change listener whose callbacks all do nothing; callers override the ones they need.
 */
public class OnPageChangeListenerAdapter extends ViewPager.SimpleOnPageChangeListener {
}
