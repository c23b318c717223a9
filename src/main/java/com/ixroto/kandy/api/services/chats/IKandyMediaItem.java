package com.ixroto.kandy.api.services.chats;

/**
 * Represents base media item for all types of media and custom messages.
 */
public interface IKandyMediaItem {
	
	/**
	 * Returns the type of the media item associated with message.
	 * @return message mediaItem type
	 */
	KandyMessageMediaItemType getMediaItemType();

	/**
	 * Returns message or description for media message object.
	 * @return media message/description.
	 */
	String getMessage();
	
	/**
	 * Returns mime type for media message.
	 * @return mime type.
	 */
	String getMimeType();
	
}
