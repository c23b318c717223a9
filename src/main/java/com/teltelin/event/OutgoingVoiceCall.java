/*
 * Outgoing voice call event. It fixes OUTGOING direction, the outgoing title, the voice small icon
 * and timestamp delegation. Media type, label, event type, icon, subtitle and detail stay
 * overridable for OutgoingVoiceConferenceCall.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class OutgoingVoiceCall extends CallEvent {

	public OutgoingVoiceCall() {
	}

	@Override
	protected CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public int getLabelResId() {
        return DrawableRes.label_voice;
	}

	@Override
	public EventType getEventType() {
		return EventType.OUTGOING_VOICE_CALL;
	}

	@Override
	public int getIconResId() {
		return Strings.icon_voice;
	}

	@Override
	public final long getTimestampFor(EventVisitor visitor) {
		return super.getTimestampFor(visitor);
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_outgoing;
	}

	@Override
	public int getSubtitleResId() {
        return Strings.subtitle_voice;
	}

	@Override
	public int getDetailResId() {
        return DrawableRes.detail_outgoing_voice;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.OUTGOING;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.voice_call;
	}
}
