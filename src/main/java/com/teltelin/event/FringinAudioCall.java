/*
 * Audio fringin call event that binds the FRINGIN_CALL type and AUDIO media to the incoming title,
 * the voice label, the fringin icons, and the subtitle and detail resources. The class is left
 * open so a named variant can extend it, but each getter here is final.
 */
package com.teltelin.event;

import com.teltelin.DrawableRes;
import com.teltelin.Drawables;
import com.teltelin.Strings;
import com.teltelin.call.CallType;

public class FringinAudioCall extends FringinCallEvent {

	public FringinAudioCall() {
	}

	@Override
	public final int getTitleResId() {
		return DrawableRes.title_incoming;
	}

	@Override
	public final int getIconResId() {
		return Strings.icon_fringin;
	}

	@Override
	public final int getSubtitleResId() {
		return Strings.subtitle_fringin;
	}

	@Override
	public final int getDetailResId() {
		return DrawableRes.detail_fringin;
	}

	@Override
	public final EventType getEventType() {
		return EventType.FRINGIN_CALL;
	}

	@Override
	protected final CallType getMediaType() {
		return CallType.AUDIO;
	}

	@Override
	public final int getLabelResId() {
		return DrawableRes.label_voice;
	}

	@Override
	public final int getSmallIconResId() {
		return Drawables.fringin_call;
	}
}
