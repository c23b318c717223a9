package com.teltelin.ui;

/**
 * Told when a SlidingTab handle was slid all the way: 1 the left (answer) one, 2 the right one
 */
public interface SlidingActionListener {

	void onActionEnded(int action);
}
