package com.ixroto.kandy.api.services.chats;

import java.util.Map;

/**
 * Represents custom message media item.
 */
public interface IKandyCustomItem extends IKandyMediaItem {
	
	/**
	 * Returns push title.
	 * @return title
	 */
	String getPushTitle();
	
	
	/**
	 * Returns key-value map for custom data body.
	 * @return key-value map
	 */
	Map<String, String> getCustomData();
	
}
