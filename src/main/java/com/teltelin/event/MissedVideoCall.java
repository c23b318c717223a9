/*
 * Missed video call entry on CallLogEntry. VIDEO media, the video icon, the missed small icon,
 * incoming direction and the name as detail text are fixed. Event type, label, texts and detail
 * resource stay open, which MissedConferenceCall uses to turn it into a conference entry.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallType;

public class MissedVideoCall extends CallLogEntry {

	public MissedVideoCall() {
	}

	@Override
	public EventType getEventType() {
		return EventType.MISSED_VIDEO_CALL;
	}

	@Override
	protected final CallType getMediaType() {
		return CallType.VIDEO;
	}

	@Override
	public String getPrimaryText() {
        return resources.getString(Strings.missed_video_primary);
	}

	@Override
	public String getSecondaryText() {
        // Fills the template with getName(); MissedConferenceCall replaces this with its own
        // conference template.
        return String.format(resources.getString(Strings.missed_video_secondary), getName());
	}

	@Override
	public String getTertiaryText() {
        return resources.getString(Strings.missed_video_tertiary);
	}

	/**
	 * Final, so conference entries also show the name as detail text.
	 */
	@Override
	public final String getDetailText() {
		return getName();
	}

	@Override
	public int getLabelResId() {
        return DrawableRes.label_missed_video;
	}

	@Override
	public final int getIconResId() {
		return Strings.icon_video;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.missed_call;
	}

	@Override
	public int getDetailResId() {
        return DrawableRes.detail_missed_video;
	}

	@Override
	public final CallDirection getDirection() {
		return CallDirection.INCOMING;
	}
}
