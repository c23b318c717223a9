/*
 * Caches a store row's child views in its tag, avoiding repeated lookups.
 */
package com.teltelin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class RowHolder
{
  TextView titleView;
  TextView descView;
  public TextView priceView;
  View expandButton;
  ImageView iconView;
}
