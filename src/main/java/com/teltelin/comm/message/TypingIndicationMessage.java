/*
 * Carries a typing indication both ways: the three-argument constructor holds the outgoing user
 * name, service and state for writeTo, while the stream constructor parses an incoming one into
 * the TypingInfo returned by getTypingInfo. Each constructor fills only its own fields, so
 * getTypingInfo returns null on an outgoing message.
 */
package com.teltelin.comm.message;

import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.core.TypingInfo;

import java.io.DataInputStream;
import java.io.OutputStream;

public final class TypingIndicationMessage extends Message2 {
    private String userName;
    private TServiceId serviceId;
    private boolean typing;
    private TypingInfo typingInfo;

    public TypingIndicationMessage(String username, TServiceId serviceId, Boolean typing) {
        this.userName = username;
        this.serviceId = serviceId;
        this.typing = typing;
    }

    public TypingIndicationMessage(DataInputStream input) {
        try {
            final byte[] data1 = new byte[2];
            input.readFully(data1);
            // Of the two header bytes read, only the second, the body length, is used.
            final int len = parseInt(data1, 1, 1);
            final byte[] data = new byte[len];
            input.readFully(data);
            String stringData = new String(data);
            int ui = stringData.indexOf(':');
            if (ui == -1) {
                throw new MessageParseException("Error parsing Typing indication (':' not found.)");
            }
            if (ui == 0) {
                throw new MessageParseException("Error parsing Typing indication (service id missing.)");
            }
            typingInfo = new TypingInfo();
            // The body is a service code byte, the user name up to the colon and a last state
            // byte: {svc,'b','o','b',':',1} gives user "bob" and state 1.
            typingInfo.userId = new UserId(stringData.substring(1, ui), TServiceId.fromCode(data[0]));
            typingInfo.typingState = data[data.length - 1];
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    @Override
    public void writeTo(OutputStream output) {
        try {
            byte[] username = userName.getBytes();
            // For the user name "bob" len is 6 and the message 9 bytes; len is cast to one byte,
            // so it holds only for names up to 252 bytes.
            int len = 1 /*service id*/ + username.length + 1/*semi column*/ + 1/* typing indication*/;
            byte[] data = new byte[3 + len];
            data[0] = 'i';
            data[1] = 'a';
            data[2] = (byte) len;

            data[3] = serviceId.getCode();
            System.arraycopy(username, 0, data, 4, username.length);
            data[data.length - 2] = ':';
            // The state byte is 1 while typing and 2 otherwise.
            data[data.length - 1] = (byte) (typing ? 0x01 : 0x02);

            output.write(data);
        } catch (Throwable localThrowable) {
            throw rethrow(localThrowable);
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.TYPING_INDICATION;
    }


    public final TypingInfo getTypingInfo() {
        return typingInfo;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
