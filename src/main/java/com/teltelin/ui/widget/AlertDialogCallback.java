package com.teltelin.ui.widget;

/**
 * Button presses of a BaseAlertDialogFragment; a screen answers the ones its dialog shows
 */
public interface AlertDialogCallback {

	default void onPositiveClick() {
	}

	default void onNegativeClick() {
	}

	default void onNeutralClick() {
	}

	default void onCancel() {
	}
}
