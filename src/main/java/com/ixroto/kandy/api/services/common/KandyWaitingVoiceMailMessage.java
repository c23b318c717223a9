package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.common.KandyEvent;
import com.ixroto.kandy.core.common.KandyEventType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents a Kandy Voicemail message
 */
public class KandyWaitingVoiceMailMessage extends KandyEvent {

	private static final String TAG = KandyWaitingVoiceMailMessage.class.getSimpleName();

	private int numOfUnreadMessages;
	private int totalMessages;

	/**
	 * This method returns an event type (i.e. {@link KandyEventType#WAITING_VOICE_MAIL})
	 * 
	 * @return KandyEventType Event type
	 */
	@Override
	public KandyEventType getEventType() {
		return KandyEventType.WAITING_VOICE_MAIL;
	}

	/**
	 * This method returns Number of unread voice messages
	 * 
	 * @return int Number of unread voice messages
	 */
	public int getNumOfUnreadMessages() {
		return numOfUnreadMessages;
	}

	/**
	 * This method returns Total number of voice messages
	 * 
	 * @return int Total number of voice messages
	 */
	public int getTotalMessages() {
		return totalMessages;
	}

	@Override
	public void initFromJson(JSONObject data) {
		// Null data returns before the base class is touched, so nothing is parsed and both counts
		// stay 0.
		if (data == null) {
			KandyLog.e(TAG, "initFromJson:  json data = null ");
			return;
		}
		super.initFromJson(data);

		try {
			// A missing or non-numeric unread value is logged as an error and leaves the count
			// unchanged; total is still attempted.
			numOfUnreadMessages = data.getInt("unread");
		} catch (JSONException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

		try {
			// The total is read independently of unread, so the two counts may come from different
			// parse outcomes.
			totalMessages = data.getInt("total");
		} catch (JSONException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}

	}

}
