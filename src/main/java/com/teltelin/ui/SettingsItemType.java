package com.teltelin.ui;

/**
 * Kinds of rows in the settings lists
 */
public enum SettingsItemType {
	ITEM,
	EXPANDABLE_ITEM,
	EXPANDABLE_GREEN_TITLE_ITEM,
	CHECKBOX_ITEM,
	SUB_TITLE,
	FRINGIN_ITEM
}
