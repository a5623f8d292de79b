package com.velrario.android.control.app.monitor.ui.screenbuildup;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the landscape swipe dots to the page the pager shows.
 */
class LandscapePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final MainActivity activity;

	LandscapePageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// false picks the landscape dots, which clamp a position beyond their page count.
		activity.getSwipeDots(false).select(position);
	}
}
