/*
 * Sends a request to resume video for a call as 9 bytes. A 5-byte header with type 'e', version 1
 * and a payload length of 4 is followed by the call id, lowest byte first.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class VideoResumeMessage extends CallIdMessage {
	public VideoResumeMessage(long callId) {
		super(callId);
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 101 /* e */, 1 /* version */, 4 /* length */, 0 };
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
		return MessageType.VIDEO_RESUME;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
