package com.teltelin.chat.timeline;

import android.content.Intent;
import android.text.format.DateFormat;

import com.teltelin.TeltelinApplication;
import com.teltelin.event.EventType;
import com.teltelin.event.TeltelinEvent;
import com.tortanor.ui.BaseTeltelinActivity;

/**
 * A row of the chat time line that is no message: the date line above the first message of a
 * day (TIME_LINE_DATE). Its label is the date; it opens nothing and raises no notification.
 */
public final class TimeLineEvent extends TeltelinEvent {

	private final EventType type;

	public TimeLineEvent(EventType type) {
		this.type = type;
	}

	/** The base constructor asks before type is set; time line rows are date lines then */
	@Override
	public EventType getEventType() {
		return type != null ? type : EventType.TIME_LINE_DATE;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void open(BaseTeltelinActivity activity) {
		// a date line has nothing to open
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getLabel() {
		return DateFormat.getLongDateFormat(TeltelinApplication.getInstance().getAppContext()).format(getCreationTime());
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public String getData() {
		return getLabel();
	}

	@Override
	public boolean isSupported() {
		return false;
	}
}
