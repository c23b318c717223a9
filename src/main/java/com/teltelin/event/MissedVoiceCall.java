/*
 * Missed voice call entry on CallLogEntry. Because the class is final, everything is fixed: AUDIO
 * media, the MISSED_VOICE_CALL type, the voice icon, the missed small icon, incoming direction,
 * and the missed-voice texts, label and detail resource.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public final class MissedVoiceCall extends CallLogEntry {
	
	public MissedVoiceCall() {
	}

	@Override
	public final EventType getEventType() {
		return EventType.MISSED_VOICE_CALL;
	}

	@Override
	protected final CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public final String getPrimaryText() {
        return resources.getString(Strings.missed_voice_primary);
	}

	@Override
	public final String getSecondaryText() {
        // The template receives getName(); with name "X", X fills the placeholder, and a null name
        // prints "null".
        return String.format(resources.getString(Strings.missed_voice_secondary), getName());
	}

	@Override
	public final String getTertiaryText() {
        return resources.getString(Strings.missed_call_tertiary);
	}

	@Override
	public final String getDetailText() {
		// Returns getName() directly, so a null name yields a null detail text.
		return getName();
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_missed_voice;
	}

	@Override
	public final int getIconResId() {
		return Strings.icon_voice;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.missed_call;
	}

	@Override
	public final int getDetailResId() {
        return DrawableRes.detail_missed_voice;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.INCOMING;
	}
}
