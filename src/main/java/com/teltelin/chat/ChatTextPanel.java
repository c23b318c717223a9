/*
 * Implements ChatPanel on top of the input method service. Its open state is a flag that only open
 * and close set; it is not read from the keyboard. setEnabled also sets whether the text field is
 * enabled.
 */
package com.teltelin.chat;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The keyboard as a bottom panel: opening it focuses the text field and shows the keyboard
 */
public final class ChatTextPanel implements ChatPanel {

	private final EditText input;
	private final InputMethodManager keyboard;
	/**
	 * Hiding the keyboard any other way leaves this true until close runs.
	 */
	private boolean open;

	public ChatTextPanel(Activity activity, ViewGroup container, EditText input) {
		this.input = input;
		this.keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void open() {
		input.requestFocus();
		keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		open = true;
	}

	@Override
	public void close() {
		keyboard.hideSoftInputFromWindow(input.getWindowToken(), 0);
		open = false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void setEnabled(boolean enabled) {
		input.setEnabled(enabled);
		// Disabling an open panel hides the keyboard as well; enabling it again does not reopen
		// it.
		if (!enabled && open) {
			close();
		}
	}
}
