package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class VideoStopMessage extends StreamMessage {

	public VideoStopMessage(long callId, long streamId) {
		super(callId, streamId);
	}

	/** The other side's stop: call id, stream id. */
	public VideoStopMessage(byte[] payload, int version) {
		parseCallId(payload, 0);
		readStreamId(payload);
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		// Type byte 't' marks video stop. The 8-byte payload is the call id followed by the stream
		// id.
		byte[] header = { 42 /* * */, 116 /* t */, 1 /* version */, 8, 0 /* length */};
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
		return MessageType.VIDEO_STOP;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
