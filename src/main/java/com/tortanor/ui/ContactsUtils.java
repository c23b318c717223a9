/*
 * Gives call screens a caller-id lookup. A subclass creates the task and calls lookup with a user
 * id. The query runs in the background, and a found name comes back through doOnPostExecute on the
 * UI thread.
 */
package com.tortanor.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.logging.Logger;

/**
 * Contact helpers of the call screens.
 */
public final class ContactsUtils {

	private ContactsUtils() {
	}

	/**
	 * Looks a number up in the device's address book off the UI thread; doOnPostExecute gets the
	 * CallerIdInfo found, and is not called when nothing matches.
	 */
	public abstract static class AsyncCallerIdLookup extends AsyncTask<String, Void, CallerIdInfo> {

		public final void lookup(UserId userId) {
			// AsyncTask allows execute only once per instance, so each lookup needs a new subclass
			// instance.
			execute(userId.getPhoneNumber());
		}

		@Override
		protected final CallerIdInfo doInBackground(String... numbers) {
			String number = numbers[0];
			// A null or empty number returns null, and onPostExecute then calls nothing.
			if (TextUtils.isEmpty(number)) {
				return null;
			}
			// Uri.encode keeps characters such as '+' or '#' from breaking the filter path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor cursor = null;
			try {
				cursor = TeltelinApplication.getInstance().getAppContext().getContentResolver().query(uri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
				// Only the first match's name is used, and a cursor with no rows gives null.
				if (cursor != null && cursor.moveToFirst()) {
					return new CallerIdInfo(number, cursor.getString(0));
				}
			} catch (RuntimeException e) {
				Logger.warn("ContactsUtils:lookup failed " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(CallerIdInfo result) {
			if (result != null) {
				doOnPostExecute(result);
			}
		}

		protected abstract void doOnPostExecute(Object result);
	}
}
