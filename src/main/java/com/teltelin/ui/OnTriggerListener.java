package com.teltelin.ui;

/**
 * Told when the user grabs a handle of a SlidingTab: 1 the left (answer) one, 2 the right one
 */
public interface OnTriggerListener {

	void onTrigger(int whichHandle);
}
