package com.teltelin.comm.media.payload;

import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageType;

/**
 * A UDP payload packet that is skipped ('P' 'r' / 'a').
 */
public final class NoopMessage extends Message2 {
    @Override
    public MessageType getType() {
        return MessageType.NOOP;
    }
}
