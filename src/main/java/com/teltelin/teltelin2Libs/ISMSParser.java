package com.teltelin.teltelin2Libs;

import android.content.Intent;

/**
 * Reads the SMS messages of a received-SMS broadcast.
 */
public interface ISMSParser {

	/** One SMS: its text and sender. */
	final class SMSMessage {
		public String mMessage;
		public String mSender;
	}

	SMSMessage[] getSmsMessages(Intent intent);
}
