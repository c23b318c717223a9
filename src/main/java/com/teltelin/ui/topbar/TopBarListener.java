/*
 * Declares two callbacks, one given a View, for implementers to supply.
 */
package com.teltelin.ui.topbar;

import android.view.View;

public interface TopBarListener {
	void openKeyboard(View view);
	void showExitDialog();
}
