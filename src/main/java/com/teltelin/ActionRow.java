/*
 * Store list row with a fixed icon and label that runs an action supplied by a subclass when the
 * row is tapped. StoreAdapter.getView passes it a recycled view or null. bindView then inflates
 * the store row layout or reuses it, caches child views in a RowHolder tag, and rebinds the label,
 * icon and click listener.
 */
package com.teltelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ActionRow extends Row
{
  private String label;
  private int iconRes;
  /**
   * The same adapter as the base owner field; its activity supplies the layout inflater.
   */
  final StoreAdapter owner3;

  ActionRow(StoreAdapter ownr, String name, int resId)
  {
    super(ownr);
    this.owner3 = ownr;
    label = name;
    iconRes = resId;
  }

  /**
   * Called from the row's click listener; the anonymous subclasses in StoreAdapter each show a
   * dialog.
   */
  public abstract void performAction();

  @Override
  public final ItemType getType()
  {
    return ItemType.ACT;
  }

  protected final View bindView(View convertView, ViewGroup parent)
  {
    RowHolder holder = null;
    // Visibility is set only on inflation. On reuse the icon, label and click listener
    // are rebound.
    if (convertView == null)
    {
      // Inflated with attachToRoot false, because the list view adds the returned row itself.
      convertView = this.owner3.activity.getLayoutInflater().inflate(LayoutIds.storeRow, parent, false);

      holder = new RowHolder();
      holder.titleView = (TextView) convertView.findViewById(ViewIds.rowTitle);
      holder.iconView = (ImageView) convertView.findViewById(ViewIds.rowIcon);
      holder.priceView = (TextView) convertView.findViewById(ViewIds.rowPrice);
      holder.iconView.setImageResource(iconRes);

      holder.expandButton = convertView.findViewById(ViewIds.rowButton);
      holder.priceView.setVisibility(View.INVISIBLE);
      holder.iconView.setVisibility(View.VISIBLE);
      holder.expandButton.setVisibility(View.GONE);

      convertView.setTag(holder);
    }
    else
    {
      holder = (RowHolder) convertView.getTag();
    }

    holder.titleView.setText(label);
    holder.iconView.setImageResource(iconRes);

    // A new listener is set on every bind, so a recycled view that last showed another row now
    // runs this row's action.
    convertView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        performAction();
      }
    });
    
    return convertView;
  }

}
