/*
 * Invitation to a user with text, typed VIDCON_INVITE; writeTo only delegates to
 * UserMessage.writeTo, which writes nothing.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

public final class VidconInviteMessage extends UserMessage {

	public VidconInviteMessage(final UserId userId, final String text) {
		super(userId, text);
	}

    
    @Override
    public final void writeTo( OutputStream out ) {
        super.writeTo(out);
    }

    @Override
    public final MessageType getType() {
		return MessageType.VIDCON_INVITE;
	}
}
