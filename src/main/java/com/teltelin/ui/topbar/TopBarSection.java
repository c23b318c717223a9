package com.teltelin.ui.topbar;

/**
 * The part of the application a screen belongs to, for the title bar and the navigation menu
 */
public enum TopBarSection {
	CONTACTS,
	CONTACT_INFO,
	CALLS,
	TEXTS,
	CHAT,
	DIALER,
	MORE_PROFILE,
	MORE_SETTINGS,
	MORE_MY_ACCOUNT,
	MORE_CREDITS_AND_PLANS,
	MESSAGE_SETTINGS,
	SIP_SETTINGS,
	CUSTOM_ACCOUNT,
	SELECT_LANGUAGE,
	SUB_SECTION
}
