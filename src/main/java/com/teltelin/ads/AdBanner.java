package com.teltelin.ads;

import com.teltelin.logging.Logger;

/**
 * Stand-in for an advertisement banner of the ad service (not rebuilt): loading only records the request.
 */
public final class AdBanner {
	private final AdType type;
	private int loads = 0;

	AdBanner(AdType type) {
		this.type = type;
	}

	public AdType getType() {
		return type;
	}

	/** Asks the ad service for a banner; there is no ad service, so nothing will show. */
	public void load() {
		loads++;
		Logger.debug("AdBanner:load " + type + " request " + loads + " (no ad service)");
	}

	public int getLoadCount() {
		return loads;
	}
}
