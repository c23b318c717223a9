/*
 * Sends a pause request for a call's audio as 9 bytes in all. A 5-byte header of '*', 'O', version
 * 1 and a little-endian payload length of 4 is followed by the 4 call id bytes, lowest byte first.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class AudioPauseMessage extends CallIdMessage {
	public AudioPauseMessage(long callId) {
		super(callId);
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 79 /* O */, 1 /* version */, 4 /* length */, 0 };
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
		return MessageType.AUDIO_PAUSE;
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
