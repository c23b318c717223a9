/*
 * Reject message for a user, typed VIDCON_REJECT; the reason sits in its own field, the inherited
 * text stays "", and writeTo delegates to UserMessage.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

public final class VidconRejectMessage extends UserMessage {

	private String reason;

    public VidconRejectMessage(final UserId userId, final String reason) {
        super(userId);
        this.reason  = reason;
    }

    @Override
    public final void writeTo( OutputStream out ) {
        super.writeTo(out);
    }

    @Override
    public final MessageType getType() {
		return MessageType.VIDCON_REJECT;
	}
}
