/*
 * Group variant of the outgoing voice call: GROUP_CALL media, the conference event type, label,
 * icon, subtitle and detail, and isConference returning true. As an EventAction, it shows contact
 * options for the callback's user instead of opening the contact directly.
 */
package com.teltelin.event;

import com.teltelin.ContactFactory;
import com.teltelin.DrawableRes;
import com.teltelin.Strings;
import com.teltelin.action.ActionCallback;
import com.teltelin.call.CallType;
import com.teltelin.contacts.ContactActions;
import com.tortanor.ui.BaseTeltelinActivity;

public final class OutgoingVoiceConferenceCall extends OutgoingVoiceCall implements EventAction {

	public OutgoingVoiceConferenceCall() {
	}

	@Override
	protected final CallType getMediaType() {
		return CallType.GROUP_CALL;
	}

	@Override
	public final EventType getEventType() {
		return EventType.OUTGOING_VOICE_CONFERENCE_CALL;
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_conference;
	}

	@Override
	public final int getIconResId() {
		return Strings.icon_conference;
	}

	@Override
	public final boolean isConference() {
		return true;
	}

	@Override
	public final int getSubtitleResId() {
		return Strings.subtitle_conference;
	}

	@Override
	public final int getDetailResId() {
		return DrawableRes.detail_conference;
	}

	@Override
	public final int getId() {
		return super.getIconResId();
	}

	@Override
	public final void performAction(ActionCallback callback, BaseTeltelinActivity activity) {
		// Builds a contact from the callback's user id and name, then passes it along with this
		// event's eventData, the activity, the raw user id value and the activity's support
		// fragment manager.
		ContactActions.showContactOptions(ContactFactory.createContactWithName(callback.getUserId(), callback.getName()), eventData, activity, callback.getUserId().getValue(), activity.getSupportFragmentManager());
	}
}
