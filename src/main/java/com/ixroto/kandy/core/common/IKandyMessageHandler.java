/*
 * Contract for code that handles one KandyMessage together with a caller-supplied chat
 * notification listener.
 */
package com.ixroto.kandy.core.common;

import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;

public interface IKandyMessageHandler {
    public void handleKandyMessage(KandyMessage msg, KandyChatServiceNotificationListener listener);
}
