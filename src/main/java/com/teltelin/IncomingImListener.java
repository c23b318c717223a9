package com.teltelin;

/**
 * Told by the message manager (BuddyEvents) of each chat message received.
 */
public interface IncomingImListener {
	void onNewIm(ImSession session);
}
