package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

public final class FarEndRingingForwardMessage extends CallStateMessage {

	public FarEndRingingForwardMessage(byte[] payload) {
		// The header is 4 bytes, so the capabilities start at 4 and the call id at 8.
		final int headerSize = 4;
		final int capabilitiesSize = 4;

		int index = headerSize;
		parseCapabilities(payload, index);
		index += capabilitiesSize;
		parseCallId(payload, index);
	}

	@Override
	public MessageType getType() {
		return MessageType.FAR_END_RINGING_FORWARD;
	}
}
