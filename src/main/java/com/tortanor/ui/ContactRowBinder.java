/*
 * Binds one sticker package row: its icon and name, then at most one of a checkbox, a done marker
 * or an add button, chosen through ContactRowCallbacks. Changes to the checkbox and clicks on the
 * add button are reported back through the same callbacks.
 */
package com.tortanor.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.stickers.AvatarHelper;
import com.teltelin.stickers.StickerPackage;
import com.teltelin.ui.list.ListItemBinder;
import com.teltelin.ui.list.ListItemType;

final class ContactRowBinder
  implements ListItemBinder
{
  private static final int doneViewId;
  private static final int avatarViewId = ViewIds.package_icon;
  private static final int nameViewId = ViewIds.package_name;
  private static final int addViewId = ViewIds.package_add;
  private static final int checkBoxId = ViewIds.package_check;

  StickerPackage sticker;
  final ContactRowCallbacks callbacks;

  static
  {
    doneViewId = ViewIds.package_done;
  }

  public ContactRowBinder(ContactRowCallbacks callbacks, StickerPackage sticker)
  {
    this.sticker = sticker;
    this.callbacks = callbacks;
  }

  /**
   * Every branch sets the visibility of all three controls, so a reused row view carries no state
   * over from the row it showed before.
   */
  public final void bindView(View packageView)
  {
    ImageView imageView = (ImageView)packageView.findViewById(avatarViewId);
    TextView textView = (TextView)packageView.findViewById(nameViewId);
    final View addView = packageView.findViewById(addViewId);
    CompoundButton checkBox = (CompoundButton)packageView.findViewById(checkBoxId);
    final View doneView = packageView.findViewById(doneViewId);

    AvatarHelper.prepareAvatar(imageView);
    imageView.setImageDrawable(callbacks.getIcon(sticker));

    textView.setText(sticker.getName());

    if (callbacks.isCheckable(sticker))
    {
      addView.setVisibility(View.GONE);
      doneView.setVisibility(View.GONE);

      // A bundled package shows no checkbox, which leaves the row with no control at all.
      if (sticker.isBundled())
        checkBox.setVisibility(View.GONE);
      else
      {
        checkBox.setVisibility(View.VISIBLE);
        // The listener is removed before setChecked so that restoring the state on a reused view
        // does not fire the previous listener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(sticker.isSelected());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          public final void onCheckedChanged(CompoundButton buttonView, boolean selected)
          {
            // Reads the sticker field when the box is toggled, not the value it had at bind time.
            ContactRowBinder.this.callbacks.onCheckedChanged(sticker, selected);
          }
        });
      }
    }
    else if (callbacks.showsDoneIndicator(sticker))
    {
      doneView.setVisibility(View.VISIBLE);
      addView.setVisibility(View.GONE);
      checkBox.setVisibility(View.GONE);
    }
    else
    {
      checkBox.setVisibility(View.GONE);
      doneView.setVisibility(View.GONE);
      addView.setVisibility(View.VISIBLE);

      addView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          // Switches to the done marker right after reporting the click, without waiting for the
          // row to be bound again.
          callbacks.onAddClicked(sticker);
          addView.setVisibility(View.GONE);
          doneView.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  public final int getLayoutId()
  {
    return LayoutIds.package_row;
  }

  public final ListItemType getItemType()
  {
    // The only row type; its id is ordinal 0.
    return ContactRowType.TYPE_PACKAGE;
  }
}
