package com.teltelin;

/**
 * The Android application as the core sees it.
 */
public interface ApplicationProvider extends DbFactory {
	ProductSettings getProductConfiguration();

	String getMarketUrl();
}
