/*
 * A fixed three-row spinner adapter for a multi-select. MultiSelectManager creates it, updates the
 * count through setCount, and reacts to the row positions defined here. The closed spinner always
 * shows the title row, whatever row is selected.
 */
package com.teltelin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltelin.Strings;

/**
 * The spinner of a multi-select: the title with the count, then "select all" and "deselect all"
 */
public final class SelectionAdapter extends BaseAdapter {

	/**
	 * These positions are compared directly against the spinner positions that MultiSelectManager
	 * receives, so the row order of getItem must match them.
	 */
	static final int TITLE = 0;
	static final int SELECT_ALL = 1;
	static final int DESELECT_ALL = 2;

	private final Context context;
	private final int titleResId;
	private int count;

	SelectionAdapter(Context context, int titleResId) {
		this.context = context;
		this.titleResId = titleResId;
	}

	void setCount(int count) {
		this.count = count;
		// This redraws the title so that it shows the new count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is fixed at three: the title, select all and deselect all.
		return 3;
	}

	@Override
	public String getItem(int position) {
		if (position == SELECT_ALL) {
			return context.getString(Strings.multi_select_all);
		}
		if (position == DESELECT_ALL) {
			return context.getString(Strings.multi_select_none);
		}
		// The title string must take one number argument. For example, a count of 3 is formatted
		// into the title resource as that number.
		return context.getString(titleResId, count);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is ignored, so after the user picks a row the collapsed spinner goes back
		// to showing the title with the count.
		return text(convertView, parent, getItem(TITLE), android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Only the drop-down list shows each row's own text.
		return text(convertView, parent, getItem(position), android.R.layout.simple_spinner_dropdown_item);
	}

	private View text(View convertView, ViewGroup parent, String text, int layout) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(text);
		return view;
	}
}
