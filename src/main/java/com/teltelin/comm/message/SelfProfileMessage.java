/*
 * Decodes a short self profile from its payload: a two-byte little-endian version, then a nick and
 * a mood, each led by a one-byte length. Each requireBytes call checks the bytes the next reads
 * need before they happen, so a short payload fails with MessageParseException.
 */
package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;

public final class SelfProfileMessage extends Message2 {

    private int version;
    private String nick;
    private String mood;

    public SelfProfileMessage(byte[] payload) {
        int index = 0;
        requireBytes(payload, index, 3);
        version = parseInt(payload, index, 2);
        index += 2;

        int nickLen = parseInt(payload, index, 1);
        index += 1;
        // Asks for the nick plus the mood length byte after it; for example {2,0,3,'B','o','b',0}
        // gives version 2, nick "Bob" and an empty mood.
        requireBytes(payload, index, nickLen + 1);
        nick = ByteDecoder.decode(payload, index, nickLen).toString();

        index += nickLen;
        int moodLen = parseInt(payload, index, 1);
        index += 1;
        requireBytes(payload, index, moodLen);
        mood = ByteDecoder.decode(payload, index, moodLen).toString();
    }

    private static void requireBytes(byte[] payload, int index, int count) {
        if (count < 0 || index < 0 || index + count > payload.length) {
            // rethrow lets the MessageParseException leave the constructor without the constructor
            // declaring it.
            throw rethrow(new MessageParseException("Self profile payload is too short"));
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final String toString() {
        return super.toString() + " (V=" + version + " Nick=" + nick + " Mood=" + mood + ")";
    }

    @Override
    public final MessageType getType() {
        return MessageType.SHORT_SELF_PROFILE;
    }

    public final String getNick() {
        return nick;
    }

    public final int getVersion() {
        return version;
    }

    public final String getMood() {
        return mood;
    }
}
