package com.teltelin;

/**
 * What the name a Buddy is built from is: a display name or a phone number.
 */
public enum BuddyNameType {
	DISPLAY_NAME, PHONE
}
