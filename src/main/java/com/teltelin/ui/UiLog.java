package com.teltelin.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.teltelin.logging.Logger;

/**
 * Trace lines of the UI and its tables, and hiding the soft keyboard
 */
public final class UiLog {

	private UiLog() {
	}

	public static void trace(String message) {
		Logger.instance.debug(message);
	}

	/**
	 * Hides the keyboard shown for any of the given views
	 */
	public static void hideKeyboard(InputMethodManager manager, View[] views) {
		for (View view : views) {
			if (view != null) {
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
}
