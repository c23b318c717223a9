package com.ixroto.kandy.api.services.chats;

/**
 * Represents audio message media item.
 */
public interface IKandyAudioItem extends IKandyVideoItem {
	
}
