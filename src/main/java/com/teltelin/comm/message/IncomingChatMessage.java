package com.teltelin.comm.message;

import com.teltelin.ChatMessage;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.comm.handler.FrameSizes;
import com.teltelin.core.TypingInfo;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A chat relayed by the server: uuid (16), service id (1), sender length (1), sender, text length
 * (LE16), text. The new form carries the send time (BE64) after the uuid. A message of a chat
 * group names the group as its sender, then the member who wrote it (service, length, name).
 */
public class IncomingChatMessage extends Message2 {
    private final TypingInfo chatInfo = new TypingInfo();

    public IncomingChatMessage(byte[] payload) {
        this(payload, false);
    }

    protected IncomingChatMessage(byte[] payload, boolean withTime) {
        byte[] uuid = new byte[16];
        System.arraycopy(payload, 0, uuid, 0, 16);
        int index = 16;
        chatInfo.uuid = ChatMessage.bytesToUuidString(uuid);
        chatInfo.time = new Date(withTime ? FrameSizes.readLong(payload, index) : System.currentTimeMillis());
        if (withTime) {
            index += 8;
        }
        TServiceId serviceId = TServiceId.fromCode(payload[index++]);
        int nameLength = payload[index++] & 0xFF;
        chatInfo.userId = new UserId(new String(payload, index, nameLength, StandardCharsets.UTF_8), serviceId);
        chatInfo.serviceId = serviceId;
        index += nameLength;
        int textLength = parseInt(payload, index, 2);
        chatInfo.text = new String(payload, index + 2, textLength, StandardCharsets.UTF_8);
        index += 2 + textLength;
        if (index + 2 <= payload.length) {
            // a group message: the member who wrote it follows the text
            chatInfo.sender = new UserId(payload, index);
        }
    }

    public final TypingInfo getChatInfo() {
        return chatInfo;
    }

    @Override
    public MessageType getType() {
        return MessageType.INCOMING_CHAT;
    }
}
