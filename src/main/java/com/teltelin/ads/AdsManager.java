package com.teltelin.ads;

import java.util.EnumMap;

/**
 * Stand-in for the advertisement service's manager (ad services are not rebuilt): one AdBanner a place.
 */
public final class AdsManager {

	private final EnumMap<AdType, AdBanner> banners = new EnumMap<AdType, AdBanner>(AdType.class);

	public synchronized AdBanner getBanner(AdType type) {
		AdBanner banner = banners.get(type);
		if (banner == null) {
			banner = new AdBanner(type);
			banners.put(type, banner);
		}
		return banner;
	}

	public synchronized void release() {
		banners.clear();
	}
}
