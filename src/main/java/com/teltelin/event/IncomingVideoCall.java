/*
 * Incoming video call event. It fixes INCOMING direction, the incoming title and the video small
 * icon. Media type, label, event type, icon, subtitle, detail and timestamp stay overridable so
 * the conference subclass can replace them.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class IncomingVideoCall extends CallEvent {

	public IncomingVideoCall() {
	}

	@Override
	protected CallType getMediaType() {
		return CallType.VIDEO;
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_incoming;
	}

	@Override
	public int getLabelResId() {
        return DrawableRes.label_incoming_video;
	}

	@Override
	public EventType getEventType() {
		return EventType.INCOMING_VIDEO_CALL;
	}

	@Override
	public int getIconResId() {
		return Strings.icon_video;
	}

	@Override
	public long getTimestampFor(EventVisitor visitor) {
		return super.getTimestampFor(visitor);
	}

	@Override
	public int getSubtitleResId() {
        return Strings.subtitle_video;
	}

	@Override
	public int getDetailResId() {
        return DrawableRes.detail_video;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.video_call;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.INCOMING;
	}

}
