package com.teltelin.teltelin2Libs;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.teltelin.Buddy;

import java.util.HashMap;

/**
 * Reads the device contacts.
 */
public interface IContactsLoader {
	/** Every device contact with a phone number, by contact id: id, name and numbers. */
	HashMap<Long, Buddy> LoadContactsBasicData(ContentResolver cr);

	/** The contact's photo thumbnail, null when it has none. */
	Bitmap loadContactImage(ContentResolver cr, long contactId);

	/** The contact's full-size photo, null when it has none. */
	Bitmap loadContactLargeImage(ContentResolver cr, long contactId);
}
