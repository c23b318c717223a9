package com.teltelin.ui;

/**
 * Told of the code typed in a DashedEditTextView: on each change, and when the user confirms it
 */
public interface DashedEditTextListener {

	void validateText(String code);

	void onCompleteKeyPressed(DashedEditTextView view);
}
