/*
 * Puts a Spinner in the action bar as its custom view, only once. On every content change it
 * rebuilds the spinner's items and adapter after the base class has set up the drawer. Subclasses
 * supply the items, say whether the spinner shows, and give the position to preselect.
 */
package com.teltelin.ui.menu;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * A sectioned screen whose title bar holds a filter spinner. Subclasses fill mSpinnerAdapterList
 * and get the picked filter in onItemSelected (mSpinnerAdapter.getItem gives the filter value).
 */
public abstract class SpinnerActivity extends MenuActivity implements AdapterView.OnItemSelectedListener {

	protected Spinner mSpinner;
	protected List<SpinnerFilterItem> mSpinnerAdapterList;
	protected FilterAdapter mSpinnerAdapter;

	protected abstract void initSpinnerAdapterItems();

	protected abstract boolean isShowSpinner();

	protected abstract int getCurrentNavigationPosition();

	@Override
	public void onSupportContentChanged() {
		// onSupportContentChanged can run more than once, so the spinner is created only the first
		// time; without an action bar it is created but never attached.
		if (mSpinner == null) {
			ActionBar actionBar = getSupportActionBar();
			mSpinner = new Spinner(actionBar != null ? actionBar.getThemedContext() : this);
			if (actionBar != null) {
				actionBar.setCustomView(mSpinner);
				actionBar.setDisplayShowCustomEnabled(true);
			}
		}
		super.onSupportContentChanged();
		initSpinner();
	}

	protected void initSpinner() {
		initSpinnerAdapterItems();
		mSpinnerAdapter = new FilterAdapter(mSpinnerAdapterList);
		mSpinner.setAdapter(mSpinnerAdapter);
		mSpinner.setOnItemSelectedListener(this);
		// A position past the end keeps the spinner's default selection, e.g. position 3 with
		// three items.
		if (getCurrentNavigationPosition() < mSpinnerAdapter.getCount()) {
			mSpinner.setSelection(getCurrentNavigationPosition());
		}
		// INVISIBLE, not GONE, so the spinner keeps its space in the bar.
		mSpinner.setVisibility(isShowSpinner() ? View.VISIBLE : View.INVISIBLE);
	}

	/** The spinner's items: rows show the titles, getItem gives the filter values. */
	protected static final class FilterAdapter extends BaseAdapter {
		private final List<SpinnerFilterItem> mItems;

		FilterAdapter(List<SpinnerFilterItem> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position).getFilter();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				// The same inflated item layout serves both the closed spinner and its dropdown
				// rows.
				view = (TextView) View.inflate(parent.getContext(), android.R.layout.simple_spinner_dropdown_item, null);
			}
			view.setText(mItems.get(position).getTitle());
			return view;
		}
	}
}
