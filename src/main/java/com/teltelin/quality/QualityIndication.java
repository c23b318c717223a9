package com.teltelin.quality;

/**
 * The video quality icon to show: none yet, then worst (LEVEL_1) to best (LEVEL_4)
 */
public enum QualityIndication {
	NONE,
	LEVEL_1,
	LEVEL_2,
	LEVEL_3,
	LEVEL_4
}
