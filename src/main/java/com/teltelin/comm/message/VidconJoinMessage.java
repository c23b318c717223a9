/*
 * Join message for a user with text, typed VIDCON_JOIN and implementing VideoConVideoJoinMessage;
 * writeTo is final and delegates to UserMessage, while getType stays overridable.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

public class VidconJoinMessage extends UserMessage implements com.teltelin.VideoConVideoJoinMessage {

    public VidconJoinMessage(final UserId userId, final String text) {
        super(userId, text);
    }
    
    @Override
    public final void writeTo( OutputStream out ) {
        super.writeTo(out);
    }

    @Override
    public MessageType getType() {
        return MessageType.VIDCON_JOIN;
    }
}
