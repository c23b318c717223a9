/*
 * Builds or reads a video-start acknowledgement for one stream of a call. One constructor takes
 * the ids directly, while the other parses a payload whose call id starts at offset 0. writeTo
 * emits the same two ids behind a 5-byte header.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

public final class AckVideoStartMessage extends StreamMessage {

	public AckVideoStartMessage(long callId, long streamId) {
		super(callId, streamId);
	}

	public AckVideoStartMessage(byte[] payload, int version) {
		// Any version other than 1 is only logged, and the call id and stream id stay at their
		// defaults.
		if (version != 1) {
			Logger.error("AckVideoStart:AckVideoStart incorrect version " + version);
		} else {
			parseCallId(payload, 0);
			readStreamId(payload);
		}
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 86 /* V */, 1 /* version */, 8, 0 /* length */};
		try {
			// send header
			outputStream.write(header);
			// write callId
			writeCallId(outputStream);
			// write streamId
			writeStreamId(outputStream);
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.ACK_VIDEO_START;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
