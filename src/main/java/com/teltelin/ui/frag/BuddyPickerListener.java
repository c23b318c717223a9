package com.teltelin.ui.frag;

import com.teltelin.Buddy;

/**
 * A screen that picks contacts from a BuddyListFragment instead of opening them
 */
public interface BuddyPickerListener {

	void onItemSelected(Buddy buddy);

	boolean isSelected(Buddy buddy);

	/** False while picking is not possible */
	boolean isEnabled();

	void onSelectionChanged();
}
