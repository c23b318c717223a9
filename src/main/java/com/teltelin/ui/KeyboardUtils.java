package com.teltelin.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard hiding (UiLog.hideKeyboard) under the SIP screen's name
 */
public final class KeyboardUtils {

	private KeyboardUtils() {
	}

	public static void hideKeyboard(InputMethodManager manager, View[] views) {
		UiLog.hideKeyboard(manager, views);
	}
}
