/*
 * Shows a contact's bitmap in the primary view and hides the secondary view, or else falls back to
 * the secondary view, which can draw a named avatar when that feature flag is on. Blurring is
 * switched off, so the primary view is set directly.
 */
package com.tortanor.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.teltelin.Contact2;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.AvatarView;

public final class AvatarImageLoader extends ContactImageLoader
{
  public AvatarImageLoader(Contact2 contact, ImageView secondaryImage, ImageView primaryImage)
  {
    // Constructor arguments arrive secondary-first and are handed to the base class primary-first.
    super(contact, primaryImage, secondaryImage);
  }

  protected final boolean applyImage(Bitmap bitmap)
  {
    return showBitmap(bitmap);
  }

  protected final boolean showBitmap(Bitmap bitmap)
  {
    if ((bitmap != null) && (this.primaryImage != null))
    {
      if (this.secondaryImage != null)
        this.secondaryImage.setVisibility(View.GONE);
      this.primaryImage.setImageBitmap(bitmap);
    }
    else if (this.secondaryImage != null)
    {
      // An AvatarView is updated even with a null bitmap, using the display name. Otherwise a null
      // bitmap returns false, which makes LargeImageTask try the address-book cache.
      if (((this.secondaryImage instanceof AvatarView)) && (FeatureFlags.isEnabled("featureEnable_named_avatar")))
      {
        ((AvatarView)this.secondaryImage).setAvatar(bitmap, this.contact.getDisplayName());
      }
      else
      {
        if (bitmap == null)
          return false;
        this.secondaryImage.setImageBitmap(bitmap);
      }
    }
    return true;
  }

  /**
   * Returning false also stops LargeImageTask from trying the smaller contact image when no large
   * photo exists.
   */
  protected final boolean shouldBlurBackground()
  {
    return false;
  }
}
