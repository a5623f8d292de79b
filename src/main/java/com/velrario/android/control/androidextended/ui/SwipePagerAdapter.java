package com.velrario.android.control.androidextended.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a swipe pager; the current page is shown by its swipe dots once bound.
 */
public class SwipePagerAdapter extends FragmentPagerAdapter {

	/** A page that shows the values passed on to it. */
	public interface Page {
		void update(Object... values);
	}

	private final List<Fragment> pages;
	private SwipeDots dots;

	public SwipePagerAdapter(FragmentManager fragmentManager, List pages) {
		// Only the page on screen is resumed; the others stay at most started.
		super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	public int getPageCount() {
		return pages.size();
	}

	public void setCurrentPage(int page) {
		// Does nothing until dots are bound.
		if (dots != null) {
			dots.select(page);
		}
	}

	/** Binds the dots of the pager with that id: they show the current page. */
	public void bind(int pagerId, SwipeDots dots) {
		this.dots = dots;
	}

	public void dispatch(Object[] values) {
		for (Fragment page : pages) {
			// A page not yet added to its activity has no views to update, so it is skipped.
			if (page instanceof Page && page.isAdded()) {
				((Page) page).update(values);
			}
		}
	}
}
