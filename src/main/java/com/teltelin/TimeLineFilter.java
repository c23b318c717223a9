package com.teltelin;

/**
 * Which events a time line shows.
 */
public enum TimeLineFilter {
	CHATS_ONLY, CALLS_ONLY, ALL
}
