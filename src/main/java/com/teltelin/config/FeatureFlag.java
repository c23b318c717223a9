package com.teltelin.config;

import com.teltelin.ui.SettingsItemType;

/**
 * One feature flag: its type, its current value as text and a description.
 */
public final class FeatureFlag {
	private final ValueType valueType;
	private String value;
	private final String description;

	public FeatureFlag(ValueType valueType, String value, String description) {
		this.valueType = valueType;
		this.value = value;
		this.description = description;
	}

	public ValueType getValueType() {
		return valueType;
	}

	public String getDescription() {
		return description;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/** Boolean flags show as a check box in the configuration screen. */
	public SettingsItemType getItemType() {
		return valueType == ValueType.BOOLEAN ? SettingsItemType.CHECKBOX_ITEM : SettingsItemType.ITEM;
	}

	@Override
	public String toString() {
		return value;
	}
}
