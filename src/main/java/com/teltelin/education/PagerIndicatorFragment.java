/*
 * Draws a centred row with one text dot per page: a filled dot for the selected page and hollow
 * dots for the rest. The row is rebuilt whenever the page count or selection changes, or when the
 * pager comes to rest. Until onCreateView has made the row, draw returns at once, so setPageCount
 * or selectPage may be called earlier and take effect when the view is created.
 */
package com.teltelin.education;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of dots under a pager, the current page's filled; it follows the pager's events
 */
public class PagerIndicatorFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private LinearLayout dots;
	private int count;
	private int selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dots = new LinearLayout(getActivity());
		dots.setGravity(Gravity.CENTER);
		draw();
		return dots;
	}

	public void setPageCount(int count) {
		this.count = count;
		draw();
	}

	public void selectPage(int page) {
		selected = page;
		draw();
	}

	private void draw() {
		if (dots == null) {
			return;
		}
		dots.removeAllViews();
		for (int i = 0; i < count; i++) {
			TextView dot = new TextView(getActivity());
			dot.setText(i == selected ? "\u25CF" : "\u25CB");
			dot.setPadding(6, 0, 6, 0);
			dots.addView(dot);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The filled dot moves to the next page once the scroll is more than half way there; for
		// example, position 2 with offset 0.6 fills dot 3.
		selectPage(positionOffset > 0.5f ? position + 1 : position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			draw();
		}
	}
}
