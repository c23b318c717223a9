/*
 * Callback that receives a keypad key's character and its numeric code.
 */
package com.tortanor.ui.dialer;

public interface KeypadListener {

	void onKeyPressed(char t9Char, int keyCode);

}
