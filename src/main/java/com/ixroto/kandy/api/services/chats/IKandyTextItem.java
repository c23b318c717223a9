package com.ixroto.kandy.api.services.chats;

/**
 * Represents text message media item.
 */
public interface IKandyTextItem extends IKandyMediaItem {
	
}
