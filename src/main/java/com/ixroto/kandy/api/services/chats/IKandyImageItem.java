package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * Represents image message media item.
 */
public interface IKandyImageItem extends IKandyFileItem {
	
	/**
	 * Returns the image width.
	 * @return image width
	 */
	long getWidth();
	
	/**
	 * Returns the image height.
	 * @return the image height
	 */
	long getHeight();
	
	/**
	 * Returns the image orientation.
	 * @return the image orientation
	 */
	int getOrientation();
	
	/**
	 * Returns date when image was taken.
	 * @return date when image was taken.
	 */
	long getDateTaken();
	
	/**
	 * Returns location when the image was taken.
	 * @return the image location
	 */
	Location getCapturedLocation();
	
}
