/*
 * Represents the notification of an ongoing call. It is named after the contact given to
 * setContact, or after the user id when no name was set, and opening it brings the audio call
 * screen back. It is never counted more than once, has no icon, action or data, and stays out of
 * the list. It can't be dismissed, by hand or on its own.
 */
package com.teltelin.event;

import android.content.Intent;

import com.teltelin.Contact;
import com.teltelin.TeltelinApplication;
import com.tortanor.ui.AudioCallScreenActivity;
import com.tortanor.ui.BaseTeltelinActivity;

/**
 * The ongoing-call notification: opening it returns to the call screen. It is shown while the call lasts and
 * not kept in the history.
 */
public final class InCallEvent extends TeltelinEvent {

	private Contact contact;

	public void setContact(Contact contact) {
		this.contact = contact;
		setDataName(contact.getDisplayName());
	}

	public Contact getContact() {
		return contact;
	}

	@Override
	public EventType getEventType() {
		return EventType.IN_CALL;
	}

	@Override
	public Intent getIntent() {
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is built on the application context,
		// not an activity; SINGLE_TOP reuses the call screen if it is already on top.
		Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), AudioCallScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void open(BaseTeltelinActivity activity) {
		activity.startActivity(getIntent());
	}

	@Override
	public String getName() {
		if (getDataName() != null) {
			return getDataName();
		}
		// The name falls back to the user id, then to "", so it is never null.
		return userId != null ? userId.getId() : "";
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public String getLabel() {
		return getName();
	}

	@Override
	public String getAction() {
		return null;
	}

	@Override
	public String getData() {
		return null;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isAutoDismiss() {
		return false;
	}

	@Override
	public boolean isDismissable() {
		return false;
	}

	@Override
	public boolean isVisibleInList() {
		return false;
	}
}
