package com.teltelin.ui;

/**
 * Told when the user confirms the code typed in a DashedEditTextView
 */
public interface DashedEditTextListener {

	void onCompleteKeyPressed(DashedEditTextView view);
}
