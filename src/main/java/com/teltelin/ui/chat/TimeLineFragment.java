package com.teltelin.ui.chat;

import android.os.Bundle;

import com.teltelin.TimeLineFilter;
import com.teltelin.UserId;
import com.teltelin.event.CallEvent;
import com.teltelin.event.ChatEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.MultiSelectManager;
import com.teltelin.ui.eventlog.EventListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of a contact's time line: its chats, its calls, or both, newest first; a tap opens
 * the event
 */
public class TimeLineFragment extends EventListFragment<TeltelinEvent> {

	private UserId userId;
	private TimeLineFilter filter;

	public TimeLineFragment() {
	}

	public TimeLineFragment(UserId userId, TimeLineFilter filter) {
		this.userId = userId;
		this.filter = filter;
		Bundle args = new Bundle();
		args.putSerializable("userId", userId);
		args.putSerializable("filter", filter);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a page the system recreated with the no-argument constructor gets its user and filter back from its arguments
		if (getArguments() != null) {
			userId = (UserId) getArguments().getSerializable("userId");
			filter = (TimeLineFilter) getArguments().getSerializable("filter");
		}
	}

	@Override
	protected List<TeltelinEvent> select(List<TeltelinEvent> events) {
		List<TeltelinEvent> shown = new ArrayList<TeltelinEvent>();
		for (TeltelinEvent event : events) {
			if (userId == null || !userId.equals(event.getUserId())) {
				continue;
			}
			boolean chat = event instanceof ChatEvent;
			boolean call = event instanceof CallEvent;
			if ((filter == TimeLineFilter.CHATS_ONLY && chat) || (filter == TimeLineFilter.CALLS_ONLY && call)
					|| (filter == TimeLineFilter.ALL && (chat || call))) {
				shown.add(event);
			}
		}
		Collections.reverse(shown);
		return shown;
	}

	@Override
	protected void onEventClicked(TeltelinEvent event) {
		event.open((com.tortanor.ui.BaseTeltelinActivity) getActivity());
	}

	/** A time line has no multi-select */
	@Override
	protected MultiSelectManager<TeltelinEvent> multiSelect() {
		return null;
	}
}
