package com.teltelin.ui.eventlog;

import android.content.Intent;

import com.teltelin.Buddy;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.call.CallDirection;
import com.teltelin.contacts.Contact;
import com.teltelin.event.CallEvent;
import com.teltelin.event.EventVisitor;
import com.teltelin.event.LogEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.ui.MultiSelectManager;
import com.tortanor.ui.ParticipantType;
import com.tortanor.ui.TimeLineActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The call log: every call, or only the missed, outgoing or incoming ones
 */
public class CallLogFragment extends EventListFragment<LogEvent> {

	enum Shown {
		ALL, MISSED, OUTGOING, INCOMING
	}

	private Shown filter = Shown.ALL;
	private EventLogListener listener;

	public void setEventLogListener(EventLogListener listener) {
		this.listener = listener;
	}

	public void showAll() {
		show(Shown.ALL);
	}

	public void showMissed() {
		show(Shown.MISSED);
	}

	public void showOutgoing() {
		show(Shown.OUTGOING);
	}

	public void showIncoming() {
		show(Shown.INCOMING);
	}

	private void show(Shown filter) {
		this.filter = filter;
		reload();
	}

	/** Back first returns a filtered log to all calls */
	public boolean handleBackPressed() {
		if (filter == Shown.ALL) {
			return false;
		}
		showAll();
		return true;
	}

	static boolean isMissed(TeltelinEvent event) {
		return event.getEventType().name().startsWith("MISSED");
	}

	@Override
	protected List<LogEvent> select(List<TeltelinEvent> events) {
		List<LogEvent> calls = new ArrayList<LogEvent>();
		for (TeltelinEvent event : events) {
			if (!(event instanceof LogEvent) || !(event instanceof CallEvent)) {
				continue;
			}
			boolean missed = isMissed(event);
			CallDirection direction = ((CallEvent) event).getDirection();
			boolean keep = filter == Shown.ALL || (filter == Shown.MISSED && missed)
					|| (filter == Shown.OUTGOING && direction == CallDirection.OUTGOING)
					|| (filter == Shown.INCOMING && direction == CallDirection.INCOMING && !missed);
			if (keep) {
				calls.add((LogEvent) event);
			}
		}
		Collections.reverse(calls);
		return calls;
	}

	@Override
	protected void onEventClicked(LogEvent event) {
		if (listener != null) {
			listener.activateEvent(event);
		}
	}

	@Override
	protected MultiSelectManager<LogEvent> multiSelect() {
		return listener == null ? null : listener.multiSelecteManager();
	}

	/**
	 * Opens a new group chat with the people of the selected calls, then runs done
	 */
	public void handleSelectedItems(List<LogEvent> selected, ParticipantType type, Runnable done) {
		ArrayList<Contact> people = new ArrayList<Contact>();
		for (LogEvent item : selected) {
			TeltelinEvent event = (TeltelinEvent) item;
			if (event.getUserId() != null) {
				Contact contact = new Contact();
				contact.userId = appUser(event.getUserId());
				contact.name = event.getName();
				people.add(contact);
			}
		}
		Intent intent = new Intent(getActivity(), TimeLineActivity.class);
		intent.putExtra("new_group_chat", true);
		intent.putParcelableArrayListExtra("group_participants", people);
		startActivity(intent);
		done.run();
	}

	/** The app user whose number a dialed call's is (the device contact the server's hints marked, as the picker lists it), else the call's own id */
	private static UserId appUser(UserId called) {
		Buddy buddy = Buddy.getAppUserContact(Buddy.lookupContactId(called.getId()));
		return buddy != null ? buddy.getUserId() : called;
	}

	/** The user looked at the log: missed calls shown in it stop being new */
	public void onFirstDrawerMovement() {
		EventVisitor table = (EventVisitor) TeltelinApplication.getInstance().getDatabase().getTable("Events_table");
		for (LogEvent item : shown) {
			TeltelinEvent event = (TeltelinEvent) item;
			if (event.getNew() != 0 && isMissed(event)) {
				event.onShown();
				event.accept(table);
				dispatcher().removeNotification(event);
			}
		}
	}
}
