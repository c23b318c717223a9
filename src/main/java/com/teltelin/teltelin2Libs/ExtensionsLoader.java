/*
 * Supplies Android implementations of the contacts loader and the SMS parser. ContactsLoader reads
 * phone rows from ContactsContract, groups them into one Buddy per contact id, and then marks as
 * app users the buddies that have a PROFILE_MIMETYPE data row, taking the user id from that row.
 * Photos are decoded from the contact's thumbnail or full-size photo stream. The SMS parser turns
 * a received-SMS intent into pairs of text and sender.
 */
package com.teltelin.teltelin2Libs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.teltelin.Buddy;
import com.teltelin.BuddyNameType;
import com.teltelin.PhoneType;
import com.teltelin.UserId;
import com.teltelin.config.FeatureFlags;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Gives the device contacts loader (ContactsContract).
 */
public final class ExtensionsLoader {

	public IContactsLoader getContactsLoader() {
		return new ContactsLoader();
	}

	public ISMSParser getSMSParser() {
		return new ISMSParser() {
			@Override
			public SMSMessage[] getSmsMessages(Intent intent) {
				// When the platform returns null, callers get an empty array rather than null.
				SmsMessage[] received = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (received == null) {
					return new SMSMessage[0];
				}
				SMSMessage[] messages = new SMSMessage[received.length];
				for (int i = 0; i < received.length; i++) {
					messages[i] = new SMSMessage();
					messages[i].mMessage = received[i].getMessageBody();
					messages[i].mSender = received[i].getOriginatingAddress();
				}
				return messages;
			}
		};
	}

	private static final class ContactsLoader implements IContactsLoader {
		private static final String SYNC_ACCOUNT_TYPE = "com.m2.sync";
		private static final String PROFILE_MIMETYPE = "vnd.android.cursor.item/vnd.com.m2syncadapter.profile";

		@Override
		public HashMap<Long, Buddy> LoadContactsBasicData(ContentResolver cr) {
			HashMap<Long, Buddy> contacts = new HashMap<Long, Buddy>();
			// contacts in no visible group are left out unless the settings list them ("numbers_only")
			boolean visibleOnly = "none".equals(FeatureFlags.getStringParam("featureEnable_displayHiddenContactsInList"));
			// Phone rows whose raw contact belongs to SYNC_ACCOUNT_TYPE are excluded; IS NOT,
			// unlike !=, keeps rows whose account type is null. When visibleOnly is set, the
			// selection adds IN_VISIBLE_GROUP > ?, and the argument array grows from one value to
			// two to match the extra placeholder.
			Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.IS_PRIMARY }, ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NOT ?"
					+ (visibleOnly ? " AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ?" : ""),
					visibleOnly ? new String[] { SYNC_ACCOUNT_TYPE, "0" } : new String[] { SYNC_ACCOUNT_TYPE }, null);
			if (c == null) {
				return contacts;
			}
			try {
				// A contact with several numbers comes back as several rows. The first row creates
				// the Buddy with its display name, and each row adds one number, marked primary
				// when IS_PRIMARY is non-zero.
				while (c.moveToNext()) {
					long id = c.getLong(0);
					Buddy buddy = contacts.get(id);
					if (buddy == null) {
						buddy = new Buddy(id, c.getString(1), BuddyNameType.DISPLAY_NAME, null, false);
						contacts.put(id, buddy);
					}
					buddy.addPhoneNumber(c.getString(2), PhoneType.fromId(c.getInt(3)), c.getInt(4) != 0, null);
				}
			} finally {
				c.close();
			}
			// Runs after the phone cursor is closed and only on contacts already collected, so a
			// profile row for a contact without a loaded phone number is ignored.
			markAppUsers(cr, contacts);
			return contacts;
		}

		/**
		 * The contacts the server's hints added a raw contact of the app's sync account to
		 * (NativeContactsSyncHandler) are app users: their profile row holds the user id.
		 */
		private static void markAppUsers(ContentResolver cr, HashMap<Long, Buddy> contacts) {
			Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1 },
					ContactsContract.Data.MIMETYPE + "=?", new String[] { PROFILE_MIMETYPE }, null);
			if (c == null) {
				return;
			}
			try {
				while (c.moveToNext()) {
					Buddy buddy = contacts.get(c.getLong(0));
					// A row with a null DATA1 leaves the buddy unmarked, since it carries no user
					// id.
					if (buddy != null && c.getString(1) != null) {
						buddy.setTeltelinUser(true);
						buddy.setUserId(new UserId(c.getString(1)));
					}
				}
			} finally {
				c.close();
			}
		}

		@Override
		public Bitmap loadContactImage(ContentResolver cr, long contactId) {
			return decode(ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri(contactId), false));
		}

		@Override
		public Bitmap loadContactLargeImage(ContentResolver cr, long contactId) {
			return decode(ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri(contactId), true));
		}

		private static Uri contactUri(long contactId) {
			return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		}

		private static Bitmap decode(InputStream in) {
			// A null stream, returned when the contact has no photo, becomes a null bitmap;
			// BitmapFactory also returns null for data it cannot decode.
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
					// the picture is read already
				}
			}
		}
	}
}
