/*
 * Shows a list of history events taken from the profile manager's event dispatcher, and redraws it
 * when the dispatcher reports a new or deleted event. Subclasses choose the events and their order
 * through select, and what a tap does through onEventClicked and multiSelect. The fragment listens
 * only between onResume and onPause. Each reload refills the shown list, which the adapter, the
 * click handlers and the list callback all read.
 */
package com.teltelin.ui.eventlog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.event.EventDispatcher;
import com.teltelin.event.EventListener;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.ListCallback;
import com.teltelin.ui.MultiSelectManager;
import com.tortanor.ui.ParticipantType;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of history events that follows the event dispatcher; a tap goes to the multi-select
 * while one runs, else to onEventClicked. Long press starts a multi-select.
 */
public abstract class EventListFragment<T> extends Fragment implements EventListener {

	/**
	 * Index i here is row i in the ListView, so the listeners and the adapter look up their item
	 * with shown.get(position).
	 */
	final List<T> shown = new ArrayList<T>();
	private BaseAdapter adapter;

	/** The events of this list, newest first */
	protected abstract List<T> select(List<TeltelinEvent> events);

	protected abstract void onEventClicked(T event);

	protected abstract MultiSelectManager<T> multiSelect();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutIds.event_log_page, container, false);
		ListView list = (ListView) root.findViewById(ViewIds.event_log_list);
		list.setEmptyView(root.findViewById(ViewIds.event_log_empty));
		adapter = new Adapter(inflater);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				T event = shown.get(position);
				MultiSelectManager<T> manager = multiSelect();
				// A null manager means the subclass offers no multi-select, so every tap goes to
				// onEventClicked.
				if (manager != null && manager.isActive()) {
					manager.toggleItem(event);
				} else {
					onEventClicked(event);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				MultiSelectManager<T> manager = multiSelect();
				// Returning false leaves the long press unconsumed, both when there is no manager
				// and when a multi-select is already running.
				if (manager == null || manager.isActive()) {
					return false;
				}
				manager.startMultiSelect(Integer.MAX_VALUE, shown.get(position));
				return true;
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means callbacks arrive only while the
		// fragment is resumed; the reload picks up events that came in while it was paused.
		dispatcher().addListener(this);
		reload();
	}

	@Override
	public void onPause() {
		dispatcher().removeListener(this);
		super.onPause();
	}

	protected static EventDispatcher dispatcher() {
		return TeltelinApplication.getInstance().getProfileManager();
	}

	/**
	 * If this runs before onCreateView, the adapter is still null, so only the list is filled; the
	 * adapter reads it once the view is built.
	 */
	protected final void reload() {
		shown.clear();
		shown.addAll(select(dispatcher().getEvents()));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNewEvent(EventDispatcher dispatcher, TeltelinEvent event) {
		refreshOnUi();
	}

	@Override
	public void onEventDeleted(EventDispatcher dispatcher) {
		refreshOnUi();
	}

	/**
	 * The reload changes the adapter's data, so it is posted to the UI thread; a fragment with no
	 * activity skips it and catches up in its next onResume.
	 */
	private void refreshOnUi() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reload();
				}
			});
		}
	}

	public ListCallback<T> getListCallback() {
		return new ListCallback<T>() {
			@Override
			public List<T> getItems() {
				// Returns a copy, so a caller that changes the returned list leaves the rows
				// unchanged.
				return new ArrayList<T>(shown);
			}

			@Override
			public void refresh() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public ParticipantType getParticipantType(List<T> selected) {
				// Any non-empty selection of events counts as chat participants.
				return selected.isEmpty() ? ParticipantType.NO_PARTICIPENT : ParticipantType.CHAT_PARTICIPENT;
			}
		};
	}

	private final class Adapter extends BaseAdapter {

		private final LayoutInflater inflater;

		Adapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(LayoutIds.event_log_row, parent, false);
			T item = shown.get(position);
			// Rows are drawn as TeltelinEvent whatever T is. The title falls back to the label
			// when the name is null, and the time is shown relative to now.
			TeltelinEvent event = (TeltelinEvent) item;
			((TextView) view.findViewById(ViewIds.event_row_title)).setText(event.getName() != null ? event.getName() : event.getLabel());
			((TextView) view.findViewById(ViewIds.event_row_detail)).setText(event.getDescription());
			((TextView) view.findViewById(ViewIds.event_row_time)).setText(DateUtils.getRelativeTimeSpanString(event.getCreationTime().getTime()));
			MultiSelectManager<T> manager = multiSelect();
			// Selected rows are drawn activated, so a refresh() from the list callback redraws
			// selection changes.
			view.setActivated(manager != null && manager.isSelected(item));
			return view;
		}
	}
}
