/*
 * Encodes a hang-up for one call as a 13-byte frame: '*', 'H', version 1, a 2-byte length of 8,
 * the call id at offset 5 and the 4-byte reason value at offset 9.
 */
package com.teltelin.comm.message2;

import com.teltelin.call.DestinationError;
import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class HangupMessage extends CallIdMessage {
	private DestinationError	mReason;

	public HangupMessage(long callId, DestinationError reason) {
		super(callId);
		mReason = reason;
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		try {

			final int callIdSize = 4;
			final int reasonSize = 4;
			final int commandHeaderSize = 3;
			final int payloadSize = 2;

			byte[] buffer = new byte[callIdSize + reasonSize + commandHeaderSize + payloadSize];

			// Command header
			buffer[0] = '*';
			buffer[1] = 'H';
			buffer[2] = 1;
			writeShort(callIdSize + reasonSize, buffer, 3);
			
			// Call id, then reason
			int index = serializeCallId(buffer, 5) + 5;
			
			// serializeCallId returned 4, so the reason lands at offset 9 and fills the buffer to
			// its end. A null reason throws here, before anything reaches the stream.
			writeLong(mReason.getValue(), buffer, index);

			outputStream.write(buffer);
		} catch (IOException ex) {
			throw rethrowUnchecked(ex);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.HANGUP;
	}

	@Override
	public String toString() {
		return super.toString() + " [mReason=" + mReason + "]";
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
