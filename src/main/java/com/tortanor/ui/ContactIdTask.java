/*
 * Resolves a native contact ID in the background from the contact's phone number and display name,
 * then hands any found ID to LargeImageTask.
 */
package com.tortanor.ui;

import android.os.AsyncTask;

import com.teltelin.contacts.ContactIdResolver;

final class ContactIdTask extends AsyncTask<Void, Integer, Long>
{
  final ContactImageLoader owner;

  ContactIdTask(ContactImageLoader owner)
  {
    this.owner = owner;
  }

  protected final Long doInBackground(Void[] params)
  {
    // Runs off the UI thread and needs a non-null contact and phone.
    return ContactIdResolver.resolve(this.owner.contact.getPhone().getNumber(), this.owner.contact.getDisplayName());
  }

  protected final void onPostExecute(Long contactId)
  {
    // -1 means no matching native contact was found.
    if (contactId.longValue() != -1L)
    {
      new LargeImageTask(this.owner).execute(new Long[] { contactId });
      return;
    }
    if ((this.owner.contact != null) && (this.owner.secondaryImage != null) && (this.owner.contact.getAvatarUrl() == null) && (contactId.longValue() >= 0L))
      this.owner.contactCache.load(Long.toString(contactId.longValue()), this.owner.contact.getPhone(), this.owner.secondaryImage);
  }
}
