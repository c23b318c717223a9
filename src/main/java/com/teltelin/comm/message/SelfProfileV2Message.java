/*
 * Decodes the second self profile layout: the version, nick and mood of the short profile, then
 * three search flags, a search agreement state, a client type, a length-led phone and email, and a
 * final status byte. Reads move one index forward, and each requireBytes call covers the next
 * fields plus the length or status byte after them, so the smallest accepted payload is 12 bytes
 * with every string empty.
 */
package com.teltelin.comm.message;

import com.teltelin.OnlineStatus;
import com.teltelin.UserStatus;
import com.teltelin.util.ByteDecoder;

public class SelfProfileV2Message extends Message2 {

    private int version;
    private String nick;
    private String mood;

    private boolean allowPhoneSearch;
    private boolean allowEmailSearch;
    private boolean allowNameSearch;

    private AgreementState searchPbState;

    private OnlineStatus clientType;
    private String phone;
    private String email;
    private UserStatus status;

    public SelfProfileV2Message(byte[] payload) {

        int index = 0;
        requireBytes(payload, index, 3);
        version = parseInt(payload, index, 2);
        index += 2;

        int nickLen = parseInt(payload, index, 1);
        index += 1;
        requireBytes(payload, index, nickLen + 1);
        nick = ByteDecoder.decode(payload, index, nickLen).toString();

        index += nickLen;

        int moodLen = parseInt(payload, index, 1);
        index += 1;
        // The 6 extra bytes are the three flags, the agreement state, the client type and the
        // phone length byte.
        requireBytes(payload, index, moodLen + 6);
        mood = ByteDecoder.decode(payload, index, moodLen).toString();

        index += moodLen;

        // A flag is true only for the exact byte 1; any other value, such as 2, reads as false.
        allowPhoneSearch = payload[index] == 1;
        index += 1;
        allowEmailSearch = payload[index] == 1;
        index += 1;
        allowNameSearch = payload[index] == 1;
        index += 1;
        // Codes that match no state fall back to EUnknownState inside AgreementState.fromCode.
        searchPbState = AgreementState.fromCode(payload[index]);
        index += 1;

        clientType = OnlineStatus.fromCode(payload[index]);
        index += 1;

        int len = parseInt(payload, index, 1);
        index += 1;
        requireBytes(payload, index, len + 1);
        // Unlike nick and mood, phone and email are built with new String, which uses the platform
        // default charset rather than ByteDecoder.
        phone = new String(payload, index, len);
        index += len;

        len = parseInt(payload, index, 1);
        index += 1;
        requireBytes(payload, index, len + 1);
        email = new String(payload, index, len);
        index += len;
        // Any bytes after the status byte are not read here.
        status = UserStatus.fromCode(payload[index]);

    }

    private static void requireBytes(byte[] payload, int index, int count) {
        if (count < 0 || index < 0 || index + count > payload.length) {
            throw rethrow(new MessageParseException("Self profile payload is too short"));
        }
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public String toString() {
        // The text leaves out the three flags, the client type and the status.
        return super.toString() + " (V=" + this.version + " Nick=" + nick + " Mood=" +
                mood + " Phone=" + phone + " Email=" + email + " SearchPB=" + searchPbState +
                ")";
    }

    @Override
    public MessageType getType() {
        return MessageType.SHORT_SELF_PROFILE2;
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

    public final AgreementState getSearchPbState() {
        return searchPbState;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getEmail() {
        return email;
    }
}
