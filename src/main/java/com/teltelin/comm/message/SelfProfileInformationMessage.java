package com.teltelin.comm.message;

import com.teltelin.util.ByteDecoder;

/**
 * The user's own profile details from the server ('#' 'p'): user name length (1), user name,
 * group name length (1), group name.
 */
public final class SelfProfileInformationMessage extends Message2 {
    private final ProfileDetails details;

    public SelfProfileInformationMessage(byte[] payload) {
        int groupAt = 1 + (payload[0] & 0xFF);
        details = new ProfileDetails(ByteDecoder.decode(payload, 1, payload[0] & 0xFF).toString(),
                ByteDecoder.decode(payload, groupAt + 1, payload[groupAt] & 0xFF).toString());
    }

    public ProfileDetails getProfileDetails() {
        return details;
    }

    @Override
    public MessageType getType() {
        return MessageType.SELF_PROFILE_INFORMATION_MESSAGE;
    }
}
