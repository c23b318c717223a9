/*
 * Represents a request to resume a held call. It is built from a call id for sending or from a
 * received payload whose call id sits at offset 0, and writeTo emits a 9-byte frame typed 'f'.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

public final class CallResumeMessage extends CallIdMessage {
	public CallResumeMessage(long callId) {
		super(callId);
	}

	public CallResumeMessage(byte[] payload, int version) {
		// Any version but 1 is only logged, so the parsed message keeps a call id of 0.
		if (version != 1) {
			Logger.error("CallResumeMessage:CallResumeMessage incorrect version " + version);
		} else {
			parseCallId(payload, 0);
		}
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 102 /* f */, 1 /* version */, 4 /* length */, 0 };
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
		return MessageType.CALL_RESUME;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
