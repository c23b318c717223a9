package com.teltelin.comm;

import com.teltelin.OnlineStatus;
import com.teltelin.comm.handler.ProfileUpdatePacket;
import com.teltelin.comm.message.BufferMessage;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.security.SessionCipher;
import com.teltelin.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Writes messages on a logged-in connection. Each message's bytes are encrypted with the session
 * cipher and framed as 'Z' 'D', LE16 length, ciphertext. A message's listener is told after the
 * frame is written.
 */
public final class MessageSender implements MessageTransport, MessageObserver {
    static final byte DATA = 'D';

    private OutputStream output;
    private SessionCipher cipher;

    /**
     * Starts sending on a connection that finished its handshake; null stops sending.
     */
    synchronized void attach(OutputStream output, SessionCipher cipher) {
        this.output = output;
        this.cipher = cipher;
    }

    @Override
    public void send(Message2 message) throws IOException {
        OutgoingMessage outgoing = message instanceof OutgoingMessage ? (OutgoingMessage) message : new OutgoingMessage(message);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        outgoing.writeTo(plain);
        if (plain.size() > 0) {
            synchronized (this) {
                if (output == null) {
                    throw new IOException("Not connected, " + message + " not sent");
                }
                try {
                    output.write(frame(cipher.encrypt(plain.toByteArray())));
                    output.flush();
                } catch (GeneralSecurityException e) {
                    throw new IOException(e.toString());
                }
            }
        }
        Logger.Logger.debug("MessageSender: sent " + message);
        outgoing.onSent();
    }

    static byte[] frame(byte[] sealed) {
        byte[] frame = new byte[4 + sealed.length];
        frame[0] = 'Z';
        frame[1] = DATA;
        frame[2] = (byte) (sealed.length & 0xFF);
        frame[3] = (byte) ((sealed.length >> 8) & 0xFF);
        System.arraycopy(sealed, 0, frame, 4, sealed.length);
        return frame;
    }

    public void post(Message2 message) throws IOException {
        send(message);
    }

    @Override
    public void onMessage(Message2 message) throws IOException {
        send(message);
    }

    /**
     * Tells the server whether the user is in a call, through the user's status.
     */
    public void setInCall(boolean inCall) {
        try {
            send(new BufferMessage(ProfileUpdatePacket.buildStatusPacket(inCall ? OnlineStatus.ETeltelinCall : OnlineStatus.EOnLineStatus)));
        } catch (IOException e) {
            Logger.Logger.error("MessageSender:setInCall " + e);
        }
    }
}
