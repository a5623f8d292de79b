package com.velrario.android.control.androidextended.ui;

import android.view.View;

/**
 * One dot per page; the dot of the current page is drawn with the selected alpha, the others with
 * the dimmed one.
 */
public class SwipeDots {

	private final int pageCount;
	private final float dimmedAlpha;
	private final float selectedAlpha;
	private View[] dots;
	private int currentPage;
	private PageChangeListener listener;

	/** step: the alpha change per animation step (not animated here). */
	public SwipeDots(int pageCount, int currentPage, float dimmedAlpha, float selectedAlpha, float step, View... dots) {
		this.pageCount = pageCount;
		this.dimmedAlpha = dimmedAlpha;
		this.selectedAlpha = selectedAlpha;
		this.dots = dots;
		show(currentPage);
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	public void select(int page) {
		// The listener hears the requested page, before it is clamped.
		if (listener != null) {
			listener.onPageChanging(page);
		}
		show(page);
		if (listener != null) {
			listener.onPageChanged(page);
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void release() {
		// An empty array rather than null, so a later select still runs and touches none of the
		// released views.
		dots = new View[0];
		listener = null;
	}

	private void show(int page) {
		// Clamped to 0..pageCount-1. With 3 pages, 5 shows page 2 and -1 shows page 0; with no
		// pages it stays 0.
		currentPage = Math.max(0, Math.min(page, pageCount - 1));
		for (int i = 0; i < dots.length; i++) {
			dots[i].setAlpha(i == currentPage ? selectedAlpha : dimmedAlpha);
		}
	}
}
