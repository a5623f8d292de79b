/*
 * Takes a touch gesture away from the pager's children once it moves mainly sideways. The down
 * position is recorded, and a move that has drifted more than 20 pixels horizontally but at most
 * 20 vertically from it is intercepted and reported through SwipeNotifier.
 */
package com.velrario.android.control.androidextended.views.system;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velrario.android.control.gesture.SwipeNotifier;

public class SmartTouchDispatchingViewPager extends ViewPager {

	/**
	 * Static, so both thresholds are shared by every pager instance.
	 */
	private static float swipeThresholdX = 20;
	private static float swipeThresholdY = 20;
	private float lastTouchX;
	private float lastTouchY;

	public SmartTouchDispatchingViewPager(Context context) {
		super(context);
	}

	public SmartTouchDispatchingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// The superclass still sees every event for its own drag tracking, but its result is
		// ignored; only the rule below decides interception.
		super.onInterceptTouchEvent(ev);
		
		boolean retval = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			float currentY = ev.getY();

			// Distances are measured from the down point, not from the previous move: down at
			// (100, 50) and then a move to (125, 60) gives 25 and 10, which intercepts.
			float deltaX = Math.abs(currentX - lastTouchX);
			float deltaY = Math.abs(currentY - lastTouchY);

			if (deltaX > swipeThresholdX && deltaY <= swipeThresholdY) {
				// intercept the event so the children of the pager don't get it
				lastTouchX = 0;
				lastTouchY = 0;
				SwipeNotifier.notifySwipe();
				retval = true;
			}
			break;
		default:
			lastTouchX = 0;
			lastTouchY = 0;
		}

		return retval;
	}
}
