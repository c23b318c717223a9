/*
 * Encodes an answer to a call as a single 13-byte frame: a 3-byte header, a 2-byte payload length
 * of 8, the chosen audio codec value in 4 bytes and the call id in 4 bytes. The frame is built in
 * memory and sent with one write.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.MessageType;
import com.teltelin.AudioMode;

import java.io.IOException;
import java.io.OutputStream;

public final class AnswerMessage extends CallIdMessage {

	private AudioMode	mCodecType;

	public AnswerMessage(AudioMode codecType, long callId) {
		super(callId);
		mCodecType = codecType;
	}

	@Override
	public MessageType getType() {
		return MessageType.ANSWER;
	}

	@Override
	public void writeTo(OutputStream outputStream) {
		final byte headerSize = 3, supportedCodecSize = 4, lengthSize = 2, callIdSize = 4;
		final byte payloadSize = (byte) (supportedCodecSize + callIdSize);

		byte[] messageBuffer = new byte[headerSize + lengthSize + payloadSize];

		messageBuffer[0] = '*';
		messageBuffer[1] = 'A';
		messageBuffer[2] = 1;
		writeShort(payloadSize, messageBuffer, headerSize);

		int index = headerSize + lengthSize;

		writeLong(mCodecType.getValue(), messageBuffer, index);
		index += supportedCodecSize;

		// The codec takes offsets 5 to 8 and the call id takes offsets 9 to 12. That ends exactly
		// at the buffer length, so serializeCallId never takes its too-small branch here.
		serializeCallId(messageBuffer, index);

		try {
			outputStream.write(messageBuffer);
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	@Override
	public String toString() {
		return super.toString() + " [mCodecType=" + mCodecType + "]";
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
