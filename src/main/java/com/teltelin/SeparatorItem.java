/*
 * A list row that shows a fixed label and reports its kind as SEP. getView fills a separator_item
 * layout through a ViewHolder kept in the view's tag.
 */
package com.teltelin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class SeparatorItem extends Row {

   final StoreAdapter adapter;
   private String text;
   SeparatorItem(StoreAdapter adapter, String text) {
      super(adapter);
      this.adapter = adapter;
      this.text = text;
   }
   /**
    * The byte argument is ignored; this overload only forwards to the two-argument constructor.
    */
   SeparatorItem( StoreAdapter adapter, String text, byte unused) {
      this(adapter, text);
   }

   @Override
   public final ItemType getType() {
      return ItemType.SEP;
   }

   protected final View getView(View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Inflates only when no recycled view is passed. A recycled view's tag is cast to
      // ViewHolder, so it must have been made by this method.
      if(convertView == null) {
         convertView = this.adapter.activity.getLayoutInflater().inflate(R.layout.separator_item, parent, false);
         holder = new ViewHolder();
         holder.label = (TextView) convertView.findViewById(R.id.separator_label);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder) convertView.getTag();
      }

      holder.label.setText(this.text);
      return convertView;
   }
}
