/*
 * Static helpers that show alert dialogs.
 */
package com.teltelin.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Plain message boxes
 */
public final class Dialogs {

	private Dialogs() {
	}

	public static void showMessage(Activity activity, String title, String message) {
		// The OK button has no listener; tapping it just dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
