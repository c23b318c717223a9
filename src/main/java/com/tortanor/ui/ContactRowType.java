/*
 * Row types for the list, each using its enum ordinal as its id.
 */
package com.tortanor.ui;

import com.teltelin.ui.list.ListItemType;

enum ContactRowType
  implements ListItemType
{
  TYPE_PACKAGE;

  public final int getId()
  {
    return ordinal();
  }
}
