package com.teltelin;

import com.teltelin.core.TypingInfo;

/**
 * A received chat handed to the message manager: the sender, the service it came through and the
 * chat itself (uuid, text, time).
 */
public final class IncomingChatDelivery {
    private final Buddy buddy;
    private final Service2 service;
    private final TypingInfo chat;

    public IncomingChatDelivery(Buddy buddy, Service2 service, TypingInfo chat) {
        this.buddy = buddy;
        this.service = service;
        this.chat = chat;
    }

    public Buddy getBuddy() {
        return buddy;
    }

    public Service2 getService() {
        return service;
    }

    public TypingInfo getChat() {
        return chat;
    }
}
