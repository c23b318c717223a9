package com.ixroto.kandy.api.services.chats;

/**
 * Represents video message media item.
 */
public interface IKandyVideoItem extends IKandyImageItem {
	
	/**
	 * Returns the video duration in milliseconds.
	 * @return video duration in milliseconds.
	 */
	long getDuration();
	
	/**
	 * Sets initial duration in milliseconds.
	 * @param duration video duration in milliseconds.
	 */
	void setDuration(long duration);
}
