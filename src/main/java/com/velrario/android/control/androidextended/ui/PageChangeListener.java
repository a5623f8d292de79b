package com.velrario.android.control.androidextended.ui;

/**
 * Told when the page the swipe dots show changes.
 */
public interface PageChangeListener {

	/**
	 * Called before the dots are redrawn, and onPageChanged after; both get the page as requested.
	 */
	void onPageChanging(int page);

	void onPageChanged(int page);
}
