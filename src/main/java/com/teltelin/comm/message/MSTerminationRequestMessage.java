/*
 * Parses a two-byte termination request into a code byte and a flag.
 */
package com.teltelin.comm.message;

import com.teltelin.logging.Logger;

/**
 * The Class MSTerminationRequestMessage.
 */
public final class MSTerminationRequestMessage extends Message2 {

    private byte terminationCode = 0;
    private boolean flagged = false; // any nonzero byte means true.

    public MSTerminationRequestMessage(byte[] byteArray, int version) {
	// Anything other than version 1 with exactly 2 bytes is logged and leaves code 0 and flag
	// false.
	if (version != 1 | byteArray.length != 2) {
	    Logger.instance.error("MSTerminationRequestMessage::MSTerminationRequestMessage incorrect version "
		    + version);
	    return;
	}

	// The code byte is stored as is, so values above 127 read back negative.
	terminationCode = byteArray[0];

	if (byteArray[1] != 0) {
	    flagged = true;
	}
    }

    @Override
    public MessageType getType() {
	return MessageType.MS_TERMINATION_REQUEST_MESSAGE;
    }

    public byte getTerminationCode() {
	return terminationCode;
    }

    public boolean isFlagged() {
	return flagged;
    }
}
