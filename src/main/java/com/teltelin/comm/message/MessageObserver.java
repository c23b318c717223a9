package com.teltelin.comm.message;

import java.io.IOException;

/**
 *	An listener of protocol messages.
 */
public interface MessageObserver {

	/**
	 * Triggered when a protocol message is retrieved.
	 *
	 * @param message the message
	 */
	void onMessage(Message2 message) throws IOException;
}
