package com.ixroto.kandy.api.services.chats;

import android.graphics.Bitmap;

/**
 * Represents contact message media item.
 */
public interface IKandyContactItem extends IKandyFileItem {
	
	/**
	 * Returns contact display name.
	 * @return display name.
	 */
	String getContactDisplayName();
	
	
	/**
	 * Returns image of contact.
	 * @return image.
	 */
	Bitmap getContactImage();
	
}
