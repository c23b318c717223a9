package com.teltelin.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.teltelin.Strings;
import com.tortanor.ui.ParticipantType;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection of several items of a list. It starts with a first item, grows and shrinks by
 * toggles up to a maximum, and ends when asked or when the last item is deselected from the
 * spinner. The screen shows the spinner (SelectionAdapter) this manager listens to.
 */
public class MultiSelectManager<T> implements AdapterView.OnItemSelectedListener {

	private final Context context;
	private final MultiSelectListener<T> listener;
	private final List<T> selected = new ArrayList<T>();
	private int titleResId = Strings.multiSelectTitle;
	private int max = Integer.MAX_VALUE;
	private SelectionAdapter adapter;
	private SelectionMode mode = SelectionMode.SOME;

	public MultiSelectManager(Context context, MultiSelectListener<T> listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

	public boolean isActive() {
		return adapter != null;
	}

	public boolean isMultiSelectActive() {
		return isActive();
	}

	public void startMultiSelect(int max, T first) {
		this.max = max;
		selected.clear();
		mode = SelectionMode.SOME;
		adapter = new SelectionAdapter(context, titleResId);
		listener.onMultiSelectStarted(adapter);
		toggleItem(first);
	}

	/** Adds or removes the item; an item past the maximum is not added */
	public void toggleItem(T item) {
		if (!selected.remove(item) && selected.size() < max) {
			selected.add(item);
		}
		mode = SelectionMode.SOME;
		changed();
	}

	public boolean isSelected(T item) {
		return selected.contains(item);
	}

	public List<T> getSelectedItems() {
		return new ArrayList<T>(selected);
	}

	public SelectionMode getSelectionMode() {
		return mode;
	}

	public ParticipantType getParticipantType() {
		return listener.getListCallback().getParticipantType(getSelectedItems());
	}

	public void stop() {
		if (adapter == null) {
			return;
		}
		adapter = null;
		selected.clear();
		listener.getListCallback().refresh();
		listener.onMultiSelectFinished();
	}

	public void finishMultiSelect() {
		stop();
	}

	private void changed() {
		if (adapter != null) {
			adapter.setCount(selected.size());
		}
		listener.getListCallback().refresh();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position == SelectionAdapter.SELECT_ALL) {
			selected.clear();
			List<T> all = listener.getListCallback().getItems();
			selected.addAll(all.size() > max ? all.subList(0, max) : all);
			mode = selected.size() == all.size() ? SelectionMode.ALL : SelectionMode.SOME;
			changed();
		} else if (position == SelectionAdapter.DESELECT_ALL) {
			stop();
		}
		if (position != SelectionAdapter.TITLE && adapter != null) {
			listener.setSelectedNavigationItem(SelectionAdapter.TITLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
