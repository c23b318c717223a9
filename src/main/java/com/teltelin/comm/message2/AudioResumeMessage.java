/*
 * Mirrors the audio pause message except for its lowercase 'o' type letter. It sends a 5-byte
 * header with version 1 and payload length 4, then the call id as 4 bytes with the lowest byte
 * first, 9 bytes in all.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class AudioResumeMessage extends CallIdMessage {
	public AudioResumeMessage(long callId) {
		super(callId);
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 111 /* o */, 1 /* version */, 4 /* length */, 0 };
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
		return MessageType.AUDIO_RESUME;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
