/*
 * Tabbed screen that builds one CirclePostFragment page per Channel value, titled with the
 * channel's name and given its code under CHANNEL_KEY. The pages are bound to a ViewPager that
 * drives a SmartTabLayout strip. Key dispatch sends Back presses to the double-press exit helper
 * and consumes Menu.
 */
package com.cylarel.gch;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.cylarel.gch.activity.circle.CirclePostFragment;
import com.cylarel.gch.storage.entity.circle.Channel;
import com.cylarel.gch.utils.DialogUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v13.Bundler;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;

public class CircleTabActivity extends Activity {
	public static final String CHANNEL_KEY = "channel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_circle);
		FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
		// Page order follows the order of Channel.values().
		for (Channel c : Channel.values()) {
			creator.add(c.realmGet$name(), CirclePostFragment.class,
					new Bundler().putString(CHANNEL_KEY, c.realmGet$code()).get());
		}
		FragmentPagerItems pages = creator.create();
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
				getFragmentManager(), pages);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
		viewPagerTab.setViewPager(viewPager);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks an event as consumed. Back is handled only on ACTION_DOWN; its
		// other actions fall through to the superclass.
		boolean flag = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			DialogUtils.ExitByTwoClick(getApplicationContext());
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return flag;
		} else {
			try {
				// Any exception from normal dispatch is swallowed and the event is reported as
				// consumed.
				return super.dispatchKeyEvent(event);
			} catch (Exception e) {
				return flag;
			}
		}
		return flag;
	}
}
