/*
 * Forwards every scroll offset change to one optional ScrollViewListener, from normal scrolling
 * through onScrollChanged and from overscroll through onOverScrolled, each time passing this view
 * with the new and the previous offsets.
 */
package com.velrario.android.control.androidextended.views.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListeningScrollView extends ScrollView {

	/**
	 * Only one listener is held: setting another replaces it, and null turns forwarding off.
	 */
	private ScrollViewListener scrollListener = null;

	public ListeningScrollView(Context context) {
		super(context);
	}

	public ListeningScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListeningScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		// Read before the superclass call because that call applies the new offset; read
		// afterwards, the old and new values would be the same.
		int oldX = getScrollX(), oldY = getScrollY();
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollListener != null) {
			// An overscroll is reported with the positions before and after it.
			scrollListener.onScrollChanged(this, getScrollX(), getScrollY(), oldX, oldY);
		}
	}


}
