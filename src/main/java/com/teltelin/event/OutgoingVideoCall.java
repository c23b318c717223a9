/*
 * Outgoing video call event. It fixes OUTGOING direction, the outgoing title, the video small icon
 * and timestamp delegation. Media type, label, event type, icon, subtitle and detail stay
 * overridable for OutgoingVideoConferenceCall.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class OutgoingVideoCall extends CallEvent {

	public OutgoingVideoCall() {
	}

	@Override
	protected CallType getMediaType() {
		return CallType.VIDEO;
	}

	@Override
	public int getLabelResId() {
        return DrawableRes.label_outgoing_video;
	}

	@Override
	public EventType getEventType() {
		return EventType.OUTGOING_VIDEO_CALL;
	}

	@Override
	public int getIconResId() {
		return Strings.icon_video;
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
        return Strings.subtitle_video;
	}

	@Override
	public int getDetailResId() {
        return DrawableRes.detail_video;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.OUTGOING;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.video_call;
	}
}
