package com.teltelin.participant;

import android.graphics.Rect;

import com.teltelin.UserId;
import com.teltelin.call.Orientation;

/**
 * A participant of a conference call as the call screens show it
 */
public interface Participant {

	UserId getId();

	UserId getUserId();

	String getDisplayName();

	boolean isUnavailable();

	boolean isBlank();

	boolean isVideoDisabled();

	/** Where the participant's picture lies in the conference video frame */
	Rect getRect(Orientation orientation);
}
