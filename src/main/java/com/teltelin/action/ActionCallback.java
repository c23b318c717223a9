package com.teltelin.action;

import com.teltelin.UserId;

/**
 * A person an event acts on (a participant of a conference call or group event)
 */
public interface ActionCallback {

	UserId getUserId();

	String getName();

	/** What a search of the event matches against */
	String getText();
}
