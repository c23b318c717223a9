/*
 * Missed conference event built on MissedVideoCall. It inherits VIDEO media, the video icon, the
 * missed small icon, incoming direction and the name as detail text. It overrides the type, label,
 * the three texts and the detail resource.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Strings;

public final class MissedConferenceCall extends MissedVideoCall {

	@Override
	public final EventType getEventType() {
		return EventType.MISSED_CONFERENCE_CALL;
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_missed_conference;
	}

	@Override
	public final String getPrimaryText() {
		return resources.getString(Strings.missed_conference_primary);
	}

	@Override
	public final String getSecondaryText() {
		// The secondary template is filled with getName(), so a null name prints as "null".
		return String.format(resources.getString(Strings.missed_conference_secondary), getName());
	}

	@Override
	public final String getTertiaryText() {
		return resources.getString(Strings.missed_conference_tertiary);
	}

	@Override
	public final boolean isConference() {
		return true;
	}

	@Override
	public final int getDetailResId() {
        return DrawableRes.detail_missed_voice;
	}
}
