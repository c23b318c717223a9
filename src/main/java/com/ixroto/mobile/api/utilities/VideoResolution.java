package com.ixroto.mobile.api.utilities;

/**
 * Capture resolution of the local video. The description is "WIDTHxHEIGHT".
 */
public enum VideoResolution {
	RESOLUTION_352x288("352x288"), RESOLUTION_640x480("640x480"), RESOLUTION_1280x720("1280x720");

	private final String description;

	private VideoResolution(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
