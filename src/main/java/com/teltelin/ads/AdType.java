package com.teltelin.ads;

/**
 * The places an advertisement banner can show.
 */
public enum AdType {
	BUDDY_LIST, CHAT
}
