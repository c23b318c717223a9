package com.teltelin;

/**
 * Told when a buddy's profile changes.
 */
public interface BuddyCallback {
	void onContactChanged(Contact2 contact);
}
