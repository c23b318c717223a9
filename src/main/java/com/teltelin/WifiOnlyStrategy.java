package com.teltelin;

/**
 * What leaving Wi-Fi-only mode does when the app sends the user's location (flag
 * wifiOnly_strategyMethod): nothing special (none), or cellular use limited or allowed, or kept off
 * while the location is unknown or blocked.
 */
public enum WifiOnlyStrategy {
	none,
	limitedNonWifiOperations,
	nonWifiAllowed,
	nonWifiCauseLocationUnknown,
	nonWifiCauseLocationIsBlocked
}
