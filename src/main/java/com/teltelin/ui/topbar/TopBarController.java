package com.teltelin.ui.topbar;

import android.view.View;

/**
 * The screen hosting contacts pages; a page's search field asks it for the keyboard
 */
public interface TopBarController {

	void openKeyboard(View view);
}
