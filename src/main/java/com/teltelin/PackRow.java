/*
 * Store list row for one purchasable pack, built from SkuDetails. bindView fills the shared store
 * row layout. Tapping the row shows or hides the description, and tapping the button shows a
 * bought message. The expanded flag lives on the row rather than the view, so it survives view
 * recycling.
 */
package com.teltelin;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.billing.store.iab.util.SkuDetails;
import com.teltelin.ui.Dialogs;

public final class PackRow extends Row
{
  String title;
  /**
   * Kept per row, so a recycled view shows this row's own open or closed state.
   */
  boolean expanded = false;
  private String price;
  private String description;
  private String productId;
  final StoreAdapter owner4;
  private String imageUrl;

  PackRow(StoreAdapter ownr, SkuDetails pack)
  {
    super(ownr);

    this.owner4 = ownr;
    this.description = pack.getDescription();
    this.price = pack.getPrice();
    this.title = pack.getTitle();
    this.productId = pack.getSku();
    this.imageUrl = pack.getImageUrl();
  }

  @Override
  public final ItemType getType()
  {
    return ItemType.PACK;
  }

  protected final View bindView(View convertView, ViewGroup parent)
  {
    RowHolder holder = null;
    // On inflation the buy button is shown and the icon hidden. On reuse texts, listeners and the
    // description's visibility are rebound.
    if (convertView == null)
    {
      // Child views are looked up once here and cached in the tag for reuse.
      convertView = this.owner4.activity.getLayoutInflater().inflate(LayoutIds.storeRow, parent, false);

      holder = new RowHolder();
      holder.titleView = (TextView) convertView.findViewById(ViewIds.rowTitle);
      holder.descView = (TextView) convertView.findViewById(ViewIds.rowDescription);
      holder.priceView = (TextView) convertView.findViewById(ViewIds.rowPrice);
      holder.iconView = (ImageView) convertView.findViewById(ViewIds.rowIcon);
      holder.expandButton = convertView.findViewById(ViewIds.rowButton);
      holder.expandButton.setVisibility(View.VISIBLE);
      holder.iconView.setVisibility(View.GONE);
      
      convertView.setTag(holder);
    }
    else
    {
      holder = (RowHolder) convertView.getTag();
    }

    holder.titleView.setText(title);
    // A null or empty price is shown as 0.00.
    holder.priceView.setText(TextUtils.isEmpty(price) ? "0.00" : price);
    // An empty description clears the view's text.
    holder.descView.setText(description);

    holder.expandButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Shows a dialog that has the bought text as its title and the pack title as its message.
        Dialogs.showMessage(owner4.activity, "You Have Bought", title);
      }
    });

    // Captured for the listener below, so a tap changes the view bound on this pass.
    final TextView descView=holder.descView;
    descView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    convertView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Visibility is set from the old flag before the flag flips; for example, when expanded is
        // false, the description is shown and expanded becomes true.
        descView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        expanded = !expanded;
      }
    });

    return convertView;
  }
}
