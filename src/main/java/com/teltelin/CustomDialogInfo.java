package com.teltelin;

/**
 * The content of a notice dialog: message, up to three buttons, icon and what happens on dismiss/cancel.
 */
public interface CustomDialogInfo {
	/** The dialog's title; null for none. */
	default String getTitle() {
		return null;
	}

	String getMessage();

	DialogButtonInfo getPositiveButton();

	DialogButtonInfo getNegativeButton();

	DialogButtonInfo getNeutralButton();

	void onDismiss();

	void onCancel();

	boolean isCancelable();

	/** The icon's drawable resource, -1 for none. */
	int getIconResource();
}
