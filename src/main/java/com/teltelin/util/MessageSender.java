package com.teltelin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.teltelin.Buddy;
import com.teltelin.Strings;
import com.teltelin.chat.ChatMessage;
import com.teltelin.logging.Logger;

import java.util.List;

/**
 * Chat texts sent as regular SMS: straight to a contact's number, or handed to the phone's SMS
 * app (after asking, when confirm is set) for the user to pick the recipients.
 */
public final class MessageSender {

	private MessageSender() {
	}

	/** Sends the texts to the contact's number over SMS; false when there is nothing to send. */
	public static boolean send(Activity activity, List<ChatMessage> messages, Buddy buddy) {
		String text = joinTexts(messages);
		String number = buddy == null ? null : buddy.getNumber();
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(number)) {
			return false;
		}
		SmsManager sms = SmsManager.getDefault();
		sms.sendMultipartTextMessage(number, null, sms.divideMessage(text), null, null);
		Logger.info("MessageSender: SMS sent to " + number);
		return true;
	}

	/** Hands the texts to the SMS app, asking first when confirm is set. */
	public static boolean send(Activity activity, List<ChatMessage> messages, boolean confirm) {
		String text = joinTexts(messages);
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		if (confirm) {
			showSendDialog(activity, text, null);
		} else {
			openSmsApp(activity, text, null);
		}
		return true;
	}

	/** Asks whether to send as a regular SMS; yes opens the SMS app with the text and number. */
	public static void showSendDialog(final Activity activity, final String text, final String number) {
		new AlertDialog.Builder(activity).setMessage(Strings.send_as_sms_question)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openSmsApp(activity, text, number);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void openSmsApp(Activity activity, String text, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		if (text != null) {
			intent.putExtra("sms_body", text);
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.warn("MessageSender: no SMS app");
		}
	}

	private static String joinTexts(List<ChatMessage> messages) {
		StringBuilder text = new StringBuilder();
		if (messages != null) {
			for (ChatMessage message : messages) {
				if (message.isText() && !TextUtils.isEmpty(message.getContent())) {
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(message.getContent());
				}
			}
		}
		return text.toString();
	}
}
