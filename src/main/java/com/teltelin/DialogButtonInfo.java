package com.teltelin;

/**
 * A button of a notice dialog: its text resource and what a click does.
 */
public interface DialogButtonInfo {
	void onClick();

	int getTextResource();
}
