/*
 * Parses a last-seen notification for one contact from a byte array: a one-byte id length, the id
 * characters, an 8-byte little-endian seconds count converted to milliseconds, and from version 2
 * on a presence byte.
 */
package com.teltelin.comm.message;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.logging.Logger;

import java.util.Date;

/*
 * The Class LastSeenMessage.
 */
public final class LastSeenMessage extends Message2 {
    UserId userId;
    long lastSeen;
    PresenceState presence;

    /*
     * Parses a last seen message of the given version.
     * 
     * @param byteArray the byte array
     * 
     * @param version the version
     */
    public LastSeenMessage(byte[] byteArray, byte version) {

	// Versions above 2 leave every field at its default, null or 0.
	if (version > 2) {
	    Logger.instance.error("LastSeenMessage::LastSeenMessage incorrect version "
		    + version);
	    return;
	}

	int startReadIndex = 0;

	int contactIdLength = byteArray[startReadIndex] & 0xFF;

	// An empty id is only logged; parsing continues with an empty string.
	if (contactIdLength <= 0) {
	    Logger.instance.warn("LastSeenMessage:LastSeenMessage contact id is empty");
	}

	String tmpContactId = new String(byteArray,
		startReadIndex + 1, contactIdLength);

	startReadIndex += 1 + contactIdLength;

	this.userId = new UserId(tmpContactId, TServiceId.EOFServiceId);
	
	// Seconds times 1000 gives milliseconds, e.g. 1700000000 becomes 1700000000000.
	this.lastSeen = Message2
		.parseLong(byteArray, startReadIndex, 8) * 1000;
	
	startReadIndex += 8;
	
	// Only version 2 reads the presence byte; for version 1 or lower presence stays null.
	if (version > 1) {
	    this.presence = PresenceState.fromCode(byteArray[startReadIndex]);
	}
	
	Logger.instance.debug("LastSeenMessage:LastSeenMessage userId=" + userId
		+ " lastSeen=" + new Date(lastSeen) + " mPresence=" + presence);
    }

    @Override
    public MessageType getType() {
	return MessageType.LAST_SEEN_MESSAGE;
    }

    public UserId getUserId() {
	return this.userId;
    }

    public PresenceState getPresence() {
	return presence;
    }

    public long getLastSeen() {
	return lastSeen;
    }
}
