/*
 * Acknowledgement that a chat message was delivered; it is the type the onChatDelivered callback
 * receives.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

/**
 * Represents delivered chat acknowledge message.
 * 
 * 
 */
public class KandyDeliveryAck extends KandyEvent {

    @Override
    public KandyEventType getEventType() {
        // Every instance reports the same type, whatever the event's other data.
        return KandyEventType.CHAT_MESSAGE_DELIVERED;
    }
}
