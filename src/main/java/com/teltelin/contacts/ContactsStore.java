package com.teltelin.contacts;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.teltelin.TeltelinApplication;
import com.teltelin.sync.ContactSyncHelper;

/**
 * Watches the device address book while the buddy list is started; a change syncs the contacts
 * once the address book has been quiet for SETTLE_MS.
 */
public final class ContactsStore extends ContentObserver {

	static final long SETTLE_MS = 5000;

	private final Handler handler;

	private final Runnable sync = new Runnable() {
		@Override
		public void run() {
			ContactSyncHelper.sync();
		}
	};

	public ContactsStore() {
		this(new Handler(Looper.getMainLooper()));
	}

	private ContactsStore(Handler handler) {
		super(handler);
		this.handler = handler;
		TeltelinApplication.getInstance().getAppContext().getContentResolver()
				.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this);
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.removeCallbacks(sync);
		handler.postDelayed(sync, SETTLE_MS);
	}

	public void release() {
		handler.removeCallbacks(sync);
		TeltelinApplication.getInstance().getAppContext().getContentResolver().unregisterContentObserver(this);
	}
}
