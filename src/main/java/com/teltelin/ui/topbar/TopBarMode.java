package com.teltelin.ui.topbar;

/**
 * NORMAL: the title bar's button acts. DISABLED: the button is hidden, as on picker screens.
 */
public enum TopBarMode {
	NORMAL,
	DISABLED
}
