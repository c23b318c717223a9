package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Represents message event. The incoming message events can be received in
 * {@link KandyChatServiceNotificationListener#onChatReceived(IKandyMessage, KandyRecordType)}
 * 
 */
public interface IKandyMessage extends IKandyEvent {

	/**
	 * Returns whether the message event is incoming or outgoing message.
	 * 
	 * @return the {@code true} value will be returned for incoming message,
	 *         {@code false} value will be returned for outgoing message
	 */
	boolean isIncoming();

	/**
	 * Retrieves the message sender. In case of sending message the sender field
	 * may not be set or ignored and will read from current session.
	 * 
	 * @return the message sender
	 */
	KandyRecord getSender();

	/**
	 * Retrieves message recipient. The sending message participant must specify
	 * recipient otherwise outgoing message operation will fail. For incoming
	 * message accurate and readable id for message recipient will be set.
	 * 
	 * @return the message recipient
	 */
	KandyRecord getRecipient();

	/**
	 * Returns the type of an message.
	 * 
	 * @return message type
	 */
	KandyMessageType getMessageType();

	
	/**
	 * Returns the media item associated with message event.
	 * 
	 * @return message mediaItem
	 */
	IKandyMediaItem getMediaItem();
}
