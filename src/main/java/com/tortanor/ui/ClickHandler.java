package com.tortanor.ui;

/**
 * A dialog button's action; selectedElement is what the button acts on, if anything.
 */
public interface ClickHandler {
	void handleClick(Object selectedElement);
}
