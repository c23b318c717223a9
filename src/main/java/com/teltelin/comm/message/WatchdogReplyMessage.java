/*
 * Reply to a watchdog ping, carrying nothing beyond its WATCHDOG_REPLY type.
 */
package com.teltelin.comm.message;

public final class WatchdogReplyMessage extends Message2 {

	public WatchdogReplyMessage() {
	}

    @Override
    public final MessageType getType() {
		return MessageType.WATCHDOG_REPLY;
	}
}
