/*
 * Adapts a list of ListItemBinder rows for a ListView: each row names its layout and view type and
 * fills the view itself in getView. The list is stored as given rather than copied.
 */
package com.teltelin.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of rows that bind themselves; a view is reused only for a row of the same kind
 */
public class ListItemAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<? extends ListItemBinder> items;
	private final int typeCount;

	public ListItemAdapter(Context context, List<? extends ListItemBinder> items, int typeCount) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.typeCount = typeCount;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItemBinder getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Never less than 1. Type ids from getItemViewType must lie between 0 and typeCount - 1,
		// e.g. an enum of three kinds needs typeCount 3.
		return Math.max(1, typeCount);
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType().getTypeId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemBinder item = getItem(position);
		View view = convertView;
		// A recycled view is bound without inflating. The ListView passes back only views of the
		// same view type, so rows of one type must share a layout.
		if (view == null) {
			view = inflater.inflate(item.getLayoutId(), parent, false);
		}
		item.bindView(view);
		return view;
	}
}
