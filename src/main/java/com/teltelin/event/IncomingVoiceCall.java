/*
 * Incoming voice call event. It fixes INCOMING direction, the incoming title, the voice small icon
 * and timestamp delegation. Media type, label, event type, icon, subtitle and detail stay
 * overridable for the voice conference subclass.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class IncomingVoiceCall extends CallEvent {

	public IncomingVoiceCall() {
	}

	@Override
	protected CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_incoming;
	}

	@Override
	public int getLabelResId() {
        return DrawableRes.label_incoming_voice;
	}

	@Override
	public EventType getEventType() {
		return EventType.INCOMING_VOICE_CALL;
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
	public int getSubtitleResId() {
        return Strings.subtitle_voice;
	}

	@Override
	public int getDetailResId() {
        return DrawableRes.detail_incoming_voice;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.voice_call;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.INCOMING;
	}
}
