package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * Represents location media message item.
 */
public interface IKandyLocationItem extends IKandyMediaItem {
	
	/**
	 * Returns the location defined for location message.
	 * @return location 
	 */
	Location getLocation();
		
}
