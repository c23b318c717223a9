package com.teltelin.ui.list;

/**
 * The kind of a list row; rows of one kind share a view layout. Enums get their ordinal.
 */
public interface ListItemType {

	default int getTypeId() {
		return ((Enum<?>) this).ordinal();
	}
}
