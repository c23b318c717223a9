/*
 * Represents a call-hold request for one call id. It is built either from an id for sending or
 * from a received payload whose call id sits at offset 0, and writeTo emits a 9-byte frame typed
 * 'F'.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

public final class CallHoldMessage extends CallIdMessage {
	public CallHoldMessage(long callId) {
		super(callId);
	}

	public CallHoldMessage(byte[] buffer, int version) {
		// A version other than 1 is only logged, so the message keeps a call id of 0 and no error
		// reaches the caller.
		if (version != 1) {
			Logger.error("CallHoldMessage:CallHold incorrect version " + version);
		} else {
			parseCallId(buffer, 0);
		}
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 70 /* F */, 1 /* version */, 4 /* length */, 0 };
		try {
			// send header
			outputStream.write(header);
			// write callId
			writeCallId(outputStream);
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.CALL_HOLD;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
