package com.teltelin.ui;

/**
 * One row of a settings list: its kind, its id in the screen, a title (the key of a setting) and
 * a value shown under it, and for check box rows its state. A locked or disabled row is shown
 * but does not react.
 */
public class SettingsItem {

	private final SettingsItemType type;
	private final int id;
	private final String title;
	private final String value;
	private boolean enabled = true;
	private boolean checked;
	private boolean locked;

	public SettingsItem(SettingsItemType type, int id, String title, String value) {
		this(type, id, title, value, false);
	}

	/** checked: the state of a check box row */
	public SettingsItem(SettingsItemType type, int id, String title, String value, boolean checked) {
		this.type = type;
		this.id = id;
		this.title = title;
		this.value = value;
		this.checked = checked;
	}

	public SettingsItem(SELECTION_MODE mode, int id, String title, String value) {
		this(mode.toType(), id, title, value);
	}

	public final SettingsItemType getType() {
		return type;
	}

	public final int getId() {
		return id;
	}

	public final int getSettingsId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	/** A setting's name */
	public final String getKey() {
		return title;
	}

	public final String getValue() {
		return value;
	}

	public final String getSubTitle() {
		return value;
	}

	public final String getSubtitle() {
		return value;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void toggleChecked() {
		checked = !checked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Headers and locked rows do nothing when tapped */
	public final boolean isSelectionIgnored() {
		return locked || type == SettingsItemType.SUB_TITLE;
	}
}
