/*
 * Serializes an acknowledgement that carries a call id and a sequence id onto a stream, as a
 * 5-byte header followed by an 8-byte payload. writeTo streams the pieces in order and relies on
 * the inherited writeCallId for the call id bytes.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;

import java.io.IOException;
import java.io.OutputStream;

public final class AckParticipantsMessage extends CallIdMessage {

	private long mSequenceId;

	public AckParticipantsMessage(long callId, long sequenceId) {
		super(callId);
		mSequenceId = sequenceId;
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		byte[] header = { 42 /* * */, 80 /* P */, 1 /* version */, 8, 0 /* length */};
		try {
			// send header
			outputStream.write(header);

			// write callId
			writeCallId(outputStream);

			// write sequence id
			outputStream.write((byte)(mSequenceId & 0xFF));
			// Each byte is masked and shifted down, lowest byte first, and bits above 32 are
			// dropped. For example, a sequence id of 0x01020304 goes out as 04 03 02 01.
			outputStream.write((byte)((mSequenceId & 0xFF00L) >> 8));
			outputStream.write((byte)((mSequenceId & 0xFF0000L) >> 16));
			outputStream.write((byte)((mSequenceId & 0xFF000000L) >> 24));
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public MessageType getType() {
		return MessageType.ACK_PARTICIPANTS;
	}

	@Override
	public String toString() {
		return super.toString() + " [mSequenceId=" + mSequenceId + "]";
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
