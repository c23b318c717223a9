/*
 * Parses a received disconnect notice. After a 4-byte header come the call id, a 4-byte detailed
 * reason at offset 8 and a 2-byte reduced reason at offset 12. The capability flags are never
 * parsed, so all of them read false.
 */
package com.teltelin.comm.message2;

import com.teltelin.call.CallDisconnectReason;
import com.teltelin.call.DestinationError;
import com.teltelin.comm.message.MessageType;
import com.teltelin.logging.Logger;

public final class DisconnectedMessage extends CallStateMessage {

	private DestinationError		mReason;
	private CallDisconnectReason	mReducedReason;

	public DisconnectedMessage(byte[] payload) {
		final int headerSize = 4;
		final int reasonCodeSize = 4;
		final int reducedReasonSize = 2;

		int index = 0;
		index += headerSize;
		
		// parseCallId returns 4, so the reason code is read at offset 8.
		index += parseCallId(payload, index);
		mReason = DestinationError.fromValue(parseLong(payload, index, reasonCodeSize));
		index += reasonCodeSize;
		mReducedReason = CallDisconnectReason.fromValue(parseLong(payload, index, reducedReasonSize));
		Logger.debug("DisconnectedMessage:enclosing_method mReason=" + mReason + " mReducedReason=" + mReducedReason);

	}

	@Override
	public MessageType getType() {
		return MessageType.DISCONNECTED_REASON;
	}

	public DestinationError getReason() {
		return mReason;
	}

	public CallDisconnectReason getReducedReason() {
		return mReducedReason;
	}

	@Override
	public String toString() {
		return super.toString() + " [mReason=" + mReason + ", mReducedReason=" + mReducedReason + "] ";
	}

}
