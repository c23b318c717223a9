/*
 * Polls the SMS provider on each change and forwards every new row once. The highest _id handled
 * is kept in preferences under LAST_SEEN. Each onChange queries the rows above it in _id order,
 * and take routes inbox rows to incoming delivery and sent rows to the sent-message store, each
 * under its feature flag.
 */
package com.teltelin.chat;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.teltelin.Buddy;
import com.teltelin.BuddyNameType;
import com.teltelin.IncomingChatDelivery;
import com.teltelin.TServiceId;
import com.teltelin.TeltelinApplication;
import com.teltelin.UserId;
import com.teltelin.config.FeatureFlags;
import com.teltelin.core.TypingInfo;

import java.util.Date;

/**
 * Copies the device's new text messages into the chats: received ones
 * (featureEnable_listenAndAddNativeSMS) and sent ones (featureEnable_listenAndAddOutgoingNativeSMS).
 * Messages are taken once each, after the last one seen.
 */
public final class SmsObserver extends ContentObserver {

	static final Uri SMS = Uri.parse("content://sms");
	static final String LAST_SEEN = "native_sms_last_id";
	static final int INBOX = 1;
	static final int SENT = 2;
	static final int OUTBOX = 4;
	static final int QUEUED = 6;

	public SmsObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		// The default of -1 before any run means the first change reads every row of the provider.
		long last = TeltelinApplication.getInstance().getPreferences().getLong(LAST_SEEN, -1);
		Cursor cursor = TeltelinApplication.getInstance().getAppContext().getContentResolver().query(SMS,
				new String[] { "_id", "address", "body", "date", "type" }, "_id > ?", new String[] { String.valueOf(last) }, "_id");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				int type = cursor.getInt(4);
				// An outbox or queued row is still being sent. Stopping here without advancing
				// last leaves it, and every later row, for a later change, when it may have become
				// a sent row.
				if (type == OUTBOX || type == QUEUED) {
					break;
				}
				last = cursor.getLong(0);
				// A row without an address is skipped but still counted as seen.
				if (cursor.getString(1) != null) {
					take(last, cursor.getString(1), cursor.getString(2), new Date(cursor.getLong(3)), type);
				}
			}
		} finally {
			cursor.close();
		}
		TeltelinApplication.getInstance().getPreferences().edit().putLong(LAST_SEEN, last).apply();
	}

	private static void take(long id, String address, String body, Date date, int type) {
		UserId user = new UserId(address, TServiceId.EfringOut);
		// The uuid is built from the provider id, so the same row always maps to the same chat
		// message id: row 42 becomes "sms-42".
		String uuid = "sms-" + id;
		if (type == INBOX && FeatureFlags.isEnabled("featureEnable_listenAndAddNativeSMS")) {
			TypingInfo info = new TypingInfo();
			info.uuid = uuid;
			info.userId = user;
			info.serviceId = user.getServiceId();
			info.text = body;
			info.time = date;
			Buddy buddy = new Buddy(address, BuddyNameType.PHONE);
			TeltelinApplication.getInstance().getMessageManager().deliverIncoming(user, new IncomingChatDelivery(buddy, null, info));
		} else if (type == SENT && FeatureFlags.isEnabled("featureEnable_listenAndAddOutgoingNativeSMS")) {
			TeltelinApplication.getInstance().getMessageManager().addSentMessage(user, body, uuid, date);
		}
	}
}
