/*
 * List item type with a single category whose type id is its ordinal.
 */
package com.tortanor.ui;

import com.teltelin.ui.list.ListItemType;

public enum ListCategory
        implements ListItemType  {
  GENERAL;

@Override
	public final int getTypeId() {
		return ordinal();
	}
}
