/*
 * Base for messages keyed by a call id, holding it in mCallId with three helpers: parseCallId
 * reads 4 bytes from a payload, writeCallId streams them, and serializeCallId places them in a
 * prebuilt buffer. Both writers send the low 32 bits lowest byte first.
 */
package com.teltelin.comm.message2;

import com.teltelin.comm.message.Message2;
import com.teltelin.logging.Logger;

import java.io.IOException;
import java.io.OutputStream;

public abstract class CallIdMessage extends Message2 {
	protected long	mCallId;

	/**
	 * Used by parsing subclasses, which leave mCallId at 0 until they call parseCallId.
	 */
	public CallIdMessage(){
		
	}
	
	public CallIdMessage(long callId) {
		mCallId = callId;
	}

	public final long getCallId() {
		return mCallId;
	}

	/**
	 * Reads the call id from the payload.
	 * 
	 * @return number of bytes read
	 */
	final protected int parseCallId(byte[] payload, int index) {
		final int callIdLength = 4;
		mCallId = Message2.parseLong(payload, index, callIdLength);
		// Returning the width lets callers advance with index += parseCallId(...).
		return callIdLength;
	}

	final protected void writeCallId(OutputStream os) {
		try {
			os.write((byte) (mCallId & 0xFF));
			os.write((byte) ((mCallId & 0xFF00L) >> 8));
			os.write((byte) ((mCallId & 0xFF0000L) >> 16));
			os.write((byte) ((mCallId & 0xFF000000L) >> 24));
		} catch (IOException e) {
			throw rethrowUnchecked(e);
		}
	}

	protected final int serializeCallId(byte[] messageBuffer, int startIndex) {
		final int callIdSize = 4;
		// Example: a 13-byte buffer with startIndex 10 leaves -1 bytes of room. Nothing is written
		// and 0 is returned, so a caller's running index does not move.
		if (messageBuffer.length - callIdSize - startIndex < 0) {
			Logger.error("CallIdMessage:serializeCallId buffer is too small for callId length=" + messageBuffer.length + " startIndex=" + startIndex);
			return 0;
		}
		int index = startIndex;
		messageBuffer[index++] = (byte) (mCallId & 0xFF);
		messageBuffer[index++] = (byte) ((mCallId & 0xFF00L) >> 8);
		messageBuffer[index++] = (byte) ((mCallId & 0xFF0000L) >> 16);
		messageBuffer[index++] = (byte) ((mCallId & 0xFF000000L) >> 24);
		return callIdSize;
	}

	@Override
	public String toString() {
		return super.toString() + " [mCallId=" + mCallId + "]";
	}

	// Lets the I/O error propagate without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
