/*
 * Missed fringin call event. Like the other missed calls, it uses the missed title, the missed
 * small icon and incoming direction. It extends FringinCallEvent rather than CallLogEntry, so the
 * call-log launch intent, priority and dismiss settings are not inherited from CallLogEntry. It is
 * left open for the named variant.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class MissedFringinCall extends FringinCallEvent {

	public MissedFringinCall() {
	}

	@Override
	public final EventType getEventType() {
		return EventType.MISSED_FRINGIN_CALL;
	}

	@Override
	protected final CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public final String getPrimaryText() {
        return resources.getString(Strings.missed_fringin_primary);
	}

	@Override
	public final String getSecondaryText() {
        // String.format substitutes getName() into the template; for example, name "X" fills the
        // placeholder with X, and a null name prints "null".
        return String.format(resources.getString(Strings.missed_fringin_secondary), getName());
	}

	@Override
	public final String getTertiaryText() {
        // Uses the same missed-call tertiary string as MissedVoiceCall.
        return resources.getString(Strings.missed_call_tertiary);
	}

	@Override
	public final String getDetailText() {
		// Returns getName() directly, so a null name gives a null detail text.
		return getName();
	}

	@Override
	public final int getDetailResId() {
        return DrawableRes.detail_missed_fringin;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.missed_call;
	}

	@Override
	public final int getIconResId() {
		return Strings.icon_fringin;
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_missed_voice;
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_missed;
	}

	@Override
	public final int getSubtitleResId() {
        return Strings.subtitle_missed_fringin;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.INCOMING;
	}
}
