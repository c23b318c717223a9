package com.ixroto.kandy.providers;

/**
 * This enumeration represents unique names for providers
 */
public enum KandyProviderName {
	
	/**
	 * Unknown provider name
	 */
	UNKNOW,
	
	/**
	 * Provider name for SPIDER
	 */
	SPIDER,
	
	
	/**
	 * Provider name for TELTELIN
	 */
	TELTELIN,
	
	/**
	 * Provider name for KANDY
	 */
	KANDY,
	
	/**
	 * Provider name for ROUTE
	 */
	ROUTE;

}
