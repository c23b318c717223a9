package com.teltelin.ui.addressbook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.teltelin.ContactField;
import com.teltelin.ContactInfo;
import com.teltelin.TeltelinApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Contact photos of the device address book, by contact id or phone number, kept in one shared
 * memory cache.
 */
public final class AddressBookImageLoader {

	public static final Object lock = new Object();

	/** Photos by contact id */
	public static final LruCache<String, Bitmap> sharedCache = new LruCache<String, Bitmap>(64);

	/**
	 * The photo of the address book contact, or null when it has none
	 */
	public static Bitmap getPhoto(String contactId) {
		synchronized (lock) {
			Bitmap cached = sharedCache.get(contactId);
			if (cached != null) {
				return cached;
			}
		}
		ContentResolver resolver = TeltelinApplication.getInstance().getAppContext().getContentResolver();
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri, true);
		if (in == null) {
			return null;
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
		if (bitmap != null) {
			synchronized (lock) {
				sharedCache.put(contactId, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Id of the address book contact with this number, or null
	 */
	static String findContactId(String number) {
		ContentResolver resolver = TeltelinApplication.getInstance().getAppContext().getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Shows the photo of the contact with this phone in the views that are given; views keep
	 * their image when there is none.
	 */
	public void load(final ContactField phone, final ImageView primary, final ImageView secondary) {
		if (phone == null || phone.getValue() == null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				String contactId = findContactId(phone.getValue());
				return contactId == null ? null : getPhoto(contactId);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				show(bitmap, primary);
				show(bitmap, secondary);
			}
		}.execute();
	}

	/**
	 * Shows the photo of the address book contact with this id, else the one found by the phone
	 */
	public void load(final String contactId, final ContactField phone, final ImageView view) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap photo = getPhoto(contactId);
				if (photo == null && phone != null && phone.getValue() != null) {
					String byPhone = findContactId(phone.getValue());
					photo = byPhone == null ? null : getPhoto(byPhone);
				}
				return photo;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				show(bitmap, view);
			}
		}.execute();
	}

	/**
	 * Shows the picked image file if one is given, else the profile picture of the contact
	 */
	public void loadImage(ContactInfo info, ImageView view, String picked) {
		Bitmap bitmap = picked != null ? BitmapFactory.decodeFile(picked) : null;
		if (bitmap == null && info != null) {
			bitmap = info.getLargeImage() != null ? info.getLargeImage() : info.getSmallImage();
		}
		show(bitmap, view);
	}

	private static void show(Bitmap bitmap, ImageView view) {
		if (bitmap != null && view != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
