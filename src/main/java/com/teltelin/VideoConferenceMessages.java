package com.teltelin;

import com.teltelin.comm.handler.CommHandler;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.VidconInviteMessage;
import com.teltelin.comm.message.VidconJoinMessage;
import com.teltelin.comm.message.VidconJoinNewMessage;
import com.teltelin.comm.message.VidconRejectMessage;

/**
 * Video conference control carried in chat text. Such a chat starts with MARKER, then the kind
 * ("invite", "join", "reject"), CommHandler.SEPARATOR and the text; a join may add SEPARATOR and
 * the room number.
 */
public final class VideoConferenceMessages {
    public static final String MARKER = CommHandler.SEPARATOR + "vidcon" + CommHandler.SEPARATOR;

    /**
     * Builds the message a conference chat stands for, or null when the text is not one.
     */
    public static Message2 create(UserId userId, String text) {
        if (!text.startsWith(MARKER)) {
            return null;
        }
        String[] parts = text.substring(MARKER.length()).split(CommHandler.SEPARATOR, -1);
        String body = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("invite")) {
            return new VidconInviteMessage(userId, body);
        } else if (parts[0].equals("join")) {
            return parts.length > 2 ? new VidconJoinNewMessage(userId, body, parts[2]) : new VidconJoinMessage(userId, body);
        } else if (parts[0].equals("reject")) {
            return new VidconRejectMessage(userId, body);
        }
        return null;
    }
}
