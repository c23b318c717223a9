package com.teltelin.ui.widget;

/**
 * Gets the key of the item picked in a CustomDialogFragment
 */
public interface DialogResultListener {

	void onDialogResult(int result, int requestCode);
}
