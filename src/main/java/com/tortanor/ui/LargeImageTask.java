/*
 * Loads a contact's large photo off the UI thread through the contacts extension and passes it to
 * the owning ContactImageLoader. If that shows nothing, it loads the address-book image into the
 * secondary view instead.
 */
package com.tortanor.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltelin.TeltelinApplication;
import com.teltelin.teltelin2Libs.ExtensionsLoader;
import com.teltelin.teltelin2Libs.IContactsLoader;
import com.teltelin.logging.Logger;

final class LargeImageTask extends AsyncTask<Long, Integer, Bitmap>
{
  Long contactId;
  final ContactImageLoader owner;

  LargeImageTask(ContactImageLoader owner)
  {
    this.owner = owner;
  }

  protected final Bitmap doInBackground(Long[] contactIds)
  {
    // Stored so that onPostExecute has the ID for the fallback load.
    this.contactId = contactIds[0];
    Bitmap bitmap;
    if (this.contactId.longValue() >= 0L)
    {
      IContactsLoader contactsLoader = new ExtensionsLoader().getContactsLoader();
      bitmap = contactsLoader.loadContactLargeImage(TeltelinApplication.getInstance().getContentResolver(), this.contactId);
      // The smaller image is tried only when background blurring is enabled.
      if ((bitmap == null) && (this.owner.shouldBlurBackground()))
        bitmap = contactsLoader.loadContactImage(TeltelinApplication.getInstance().getContentResolver(), this.contactId);
    }
    else
    {
      Logger.warn("GetBuddysLargeImage:getBitmap cant get image for contact with no native contact ID");
      bitmap = null;
    }
    return bitmap;
  }

  protected final void onPostExecute(Bitmap bitmap)
  {
    // The fallback needs a contact with no avatar URL and a secondary view; a negative ID skips
    // it.
    if (!this.owner.applyImage(bitmap))
      if ((this.owner.contact != null) && (this.owner.secondaryImage != null) && (this.owner.contact.getAvatarUrl() == null))
      {
        long id = this.contactId.longValue();
        if (id >= 0L)
          this.owner.contactCache.load(Long.toString(id), this.owner.contact.getPhone(), this.owner.secondaryImage);
      }
  }
}
