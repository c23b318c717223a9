package com.teltelin.contacts;

/**
 * Told when the navigation drawer first moves over the screen
 */
public interface DrawerMovementListener {

	void handleFirstDrawerMovement();
}
