package com.teltelin.ui;

/**
 * The settings row kinds (SettingsItemType) under the call-out screen's name
 */
public enum SELECTION_MODE {
	ITEM,
	EXPANDABLE_ITEM,
	EXPANDABLE_GREEN_TITLE_ITEM,
	CHECKBOX_ITEM,
	SUB_TITLE,
	FRINGIN_ITEM;

	public SettingsItemType toType() {
		return SettingsItemType.valueOf(name());
	}
}
