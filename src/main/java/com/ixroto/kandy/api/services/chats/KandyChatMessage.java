package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.core.services.chat.model.messages.KandyMessage;

/**
 * Represents chat message data which handled by
 * {@link IKandyChatService#sendChat(KandyChatMessage, KandyResponseListener)}
 * method. The {@link IKandyMessage} object will be received on receiving side.
 * 
 * The message must be with {@link KandyRecord destination} which will identify
 * the receiver of message object.
 * 
 */
public class KandyChatMessage extends KandyMessage {

    private static final String TAG = KandyChatMessage.class.getSimpleName();

    /**
     * {@link KandyChatMessage} instance contructor which with
     * {@link KandyRecord receiver} and defined {@link IKandyMediaItem mediaItem}
     * for message.
     * 
     * @param destination
     *            The {@link KandyRecord receiver} for message.
     * @param mediaItem
     *            The {@link IKandyMediaItem mediaItem} that shall be transported
     *            as message body.
     */
    public KandyChatMessage(KandyRecord destination, IKandyMediaItem mediaItem) {
        // Both arguments go to KandyMessage unchanged. The kind of media item decides the message
        // body only; the message type stays CHAT.
        super(destination, mediaItem);
    }

    /**
     * {@link KandyChatMessage} instance contructor with {@link KandyRecord receiver}
     * and {@link KandyTextMessageData text} message.
     * 
     * @param destination
     *            The {@link KandyRecord receiver} for message.
     * @param message
     *            The {@link KandyTextMessageData text} message shall be
     *            transported as {@link IKandyMessage} data.
     */
    public KandyChatMessage(KandyRecord destination, String message) {
        // A plain string is also passed straight to KandyMessage, which turns it into the message
        // body.
        super(destination, message);
    }
    
    /**
     * Always CHAT whatever the media item. KandySMSMessage overrides this with SMS, so the two
     * kinds are told apart by class, not by content.
     */
    @Override
    public KandyMessageType getMessageType() {
       return KandyMessageType.CHAT; 
    }
}
