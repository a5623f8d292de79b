package com.velrario.android.control.app.monitor.ui.screenbuildup;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves the portrait swipe dots to the page the pager shows.
 */
class PortraitPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final MainActivity activity;

	PortraitPageChangeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// true picks the portrait dots, which also tell their listener of the page.
		activity.getSwipeDots(true).select(position);
	}
}
