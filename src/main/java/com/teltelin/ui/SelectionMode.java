package com.teltelin.ui;

/**
 * How much of a list a multi-select holds: some items, or all of them
 */
public enum SelectionMode {
	SOME,
	ALL
}
