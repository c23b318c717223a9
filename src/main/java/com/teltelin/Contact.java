package com.teltelin;

/**
 * The far end of a call: any contact with a name to show.
 */
public interface Contact {
	String getDisplayName();

	UserId getUserId();
}
