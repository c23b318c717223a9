/*
 * Join variant typed VIDCON_JOIN_NEW that also stores the room number as conferenceName; it uses
 * the final writeTo inherited from VidconJoinMessage.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

public final class VidconJoinNewMessage extends VidconJoinMessage {

    private String conferenceName;


    
    public VidconJoinNewMessage(UserId userId, String text, String roomNumber) {
        super(userId, text);
        this.conferenceName = roomNumber;
    }

    @Override
    public final MessageType getType() {
		return MessageType.VIDCON_JOIN_NEW;
	}

}
