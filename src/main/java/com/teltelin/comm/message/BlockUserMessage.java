/*
 * Serializes a request to block or unblock a user. The frame holds three fixed lead bytes and a
 * little-endian two-byte size. After those come a byte 1, the block state, a one-byte id length
 * and the id bytes.
 */
package com.teltelin.comm.message;

import com.teltelin.UserId;

import java.io.OutputStream;

public final class BlockUserMessage extends Message2 {
    UserId userId;
    boolean blocked;

    public BlockUserMessage(UserId user, boolean blocked) {
        this.userId = user;
        this.blocked = blocked;
    }

    /**
     * Leaves userId null, so writeTo on such an instance throws NullPointerException at getId.
     */
    public BlockUserMessage() {
    }

    @Override
    public final void writeTo(OutputStream out) {
        try {
            out.write(0x23);
            out.write(0x75);
            out.write(1);

            byte[] userIdBytes = this.userId.getId().getBytes();
            // Size covers the three bytes written after it plus the id. A 7-byte id gives 10,
            // written as 0x0A then 0x00.
            final int length = userIdBytes.length + 3;
            out.write(new byte[]{(byte) (length & 0xFF), (byte) ((length & 0xFF00) >> 8)});
            out.write(1);
            // Writes the enum ordinal: 1 when blocked, 0 otherwise.
            out.write(this.blocked ? UserBlockStatus.USER_IS_BLOCKED.ordinal() : UserBlockStatus.USER_IS_NOT_BLOCKED.ordinal());
            // Only the low 8 bits of the id length are kept.
            out.write((byte) (userIdBytes.length & 0xFF));
            out.write(userIdBytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final MessageType getType() {
        return MessageType.BLOCK_USER_MESSAGE;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
