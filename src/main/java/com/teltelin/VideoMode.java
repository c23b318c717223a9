package com.teltelin;

/**
 * Defines the video mode user may choose to use in call.
 */
public enum VideoMode {
	/**
	 * No video sending or receiving.
	 */
	DISABLE_VIDEO,
	/**
	 * Send video with low quality.
	 */
	VIDEO_LOW_QUALITY,
	/**
	 * Send video with high quality.
	 */
	VIDEO_HIGH_QUALITY,
	MANUALLY_ENABLE_VIDEO
}
