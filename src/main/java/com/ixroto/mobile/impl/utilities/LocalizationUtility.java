package com.ixroto.mobile.impl.utilities;

/**Util class holding localization properties
 * 
 * 
 */
public class LocalizationUtility {

	/**
	 * Returns the name of default localization
	 * @return default localization
	 */
	public static String getDefaultLocalization()
	{	
		// Fixed value; the device locale is not consulted.
		return "English_US";
	}
	
}
