/*
 * Fetches the pending events queued for the signed-in user's device and deletes acknowledged ones
 * on the server, using a GET and a DELETE on the same devices/messages path. Both public fetch
 * entry points funnel into one private method that takes either a generic response listener or a
 * pending-events listener, leaving the other null. KandyPendingEventsHandler parses the
 * asynchronous response, and the events go to the inherited handleEvents before any caller
 * listener hears of the result. Acknowledgement turns event UUIDs into a JSON array sent as a
 * query parameter. Every request first needs a user access token and the session's device ID, and
 * fails early with an error code when either is missing.
 */
package com.ixroto.kandy.providers.kandy.services;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.communication.HttpQuery;
import com.ixroto.kandy.communication.HttpRequestHelper;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.KandyGlobalSettings;
import com.ixroto.kandy.core.services.base.KandyAccessTokenHelper;
import com.ixroto.kandy.core.services.base.KandyResponseHandler;
import com.ixroto.kandy.core.services.events.KandyBaseEventsCoreService;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsHandler;
import com.ixroto.kandy.core.services.events.cb.KandyPendingEventsListner;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

public class KandyEventsCoreService extends KandyBaseEventsCoreService {

	private final static String TAG = KandyEventsCoreService.class
			.getSimpleName();

	protected Set<KandyChatServiceNotificationListener> mListeners;

	private static KandyEventsCoreService sInstance = null;

	private KandyEventsCoreService() {
		KandyLog.d(TAG, "initialize " + TAG);
	}

	/**
	 * Synchronized lazy creation, so concurrent first callers share one instance.
	 */
	public synchronized static KandyEventsCoreService getInstance() {
		if (sInstance == null) {
			sInstance = new KandyEventsCoreService();
		}
		return sInstance;
	}

	private String getBaseURL() {
		return KandyGlobalSettings.getInstance().getKandyHostURL();
	}

	private String getPath() {
		return KandyConfig.KANDY_REST_API_VERSION + "/devices/messages";
	}

	@Override
	public void getPendingEvents(KandyPendingEventsListner listener) {
		getPendingEvents(null, listener);
	}

	@Override
	public void triggerPendingEventsObservers(KandyResponseListener listener) {
		getPendingEvents(listener, null);
	}

	/**
	 * Exactly one of the two listeners is non-null when reached from the public overloads, but
	 * either or both may be null. Failures before the request report 510 for a missing token and
	 * 501 for a missing device ID, with no network call.
	 */
	private void getPendingEvents(final KandyResponseListener responseListener,
			final KandyPendingEventsListner listener) {
		String accessToken = KandyAccessTokenHelper
				.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "getPendingMessages:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			if (responseListener != null)
				responseListener.onRequestFailed(510,
						"invalid access token");
			return;
		}
		String deviceId = KandyCore.getInstance().getSession().getKandyUser()
				.getKandyDeviceId();
		if (deviceId == null) {
			KandyLog.e(TAG, "getPendingMessages:  invalid device ID");
			String error = "invalid device ID";
			if (listener != null)
				listener.onRequestFailed(501, error);
			if (responseListener != null)
				responseListener.onRequestFailed(501, error);
			return;
		}

		// The client timestamp is the current epoch time in milliseconds as a decimal string, for
		// example 1700000000000 becomes "1700000000000".
		String timestamp = Long.toString(System.currentTimeMillis());
		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		query.add("device_id", deviceId);
		if (!(timestamp.length() == 0)) {
			query.add("client_timestamp", timestamp);
		}
		// The query carries the token, device_id and client_timestamp, and there is no request
		// body.
		HttpRequestHelper.getAsync(getBaseURL(), getPath(), query, null,
				new KandyPendingEventsHandler(
						new KandyPendingEventsListner() {

							@Override
							public void onRequestFailed(int responseCode,
									String err) {
								if (responseListener != null)
									responseListener.onRequestFailed(
											responseCode, err);
								if (listener != null)
									listener.onRequestFailed(responseCode, err);
							}

							@Override
							public void onResponseSucceded(
									ArrayList<IKandyEvent> eventsList) {
								// The events are handed to handleEvents before the listeners are
								// notified, so observers run before the caller hears of success; a
								// generic listener only learns that it succeeded, not which events
								// arrived.
								KandyEventsCoreService.this
										.handleEvents(eventsList);
								if (responseListener != null)
									responseListener.onRequestSucceded();
								if (listener != null)
									listener.onResponseSucceded(eventsList);
							}

						}));

	}

	/**
	 * A null UUID is rejected with 400 locally; otherwise the ID is wrapped in a one-element list
	 * so a single ack follows the same path as a batch.
	 */
	@Override
	public void ackEvent(UUID eventID, KandyResponseListener listener) {
		if (eventID == null) {
			KandyLog.e(TAG, "ackEvent:  invalid event uuid");
			if (listener != null)
				listener.onRequestFailed(400,
						"invalid event uuid (null)");
			return;
		}
		ArrayList<UUID> messages = new ArrayList<UUID>(1);
		messages.add(eventID);

		ackEvents(messages, listener);
	}

	/**
	 * Checks run in a fixed order and the first failure wins: token (510), then device ID (501),
	 * then the ID list (501). For example, a null list with no token reports 510, not the list
	 * error.
	 */
	@Override
	public void ackEvents(ArrayList<UUID> eventsID, KandyResponseListener listener) {
		String accessToken = KandyAccessTokenHelper
				.getAccessToken(KandyAccessTokenHelper.KandyAccessTokenType.USER);
		if (accessToken == null) {
			KandyLog.e(TAG, "sendAckMessages:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}

		String deviceId = KandyCore.getInstance().getSession().getKandyUser()
				.getKandyDeviceId();
		if (deviceId == null) {
			KandyLog.e(TAG, "sendAckMessages:  invalid device ID");
			String error = "invalid device ID";
			if (listener != null)
				listener.onRequestFailed(501, error);
			return;
		}

		if (eventsID == null || eventsID.size() < 1) {
			KandyLog.e(TAG, "sendAckMessages:  invalid messages ID");
			String error = "invalid messages ID";
			if (listener != null)
				listener.onRequestFailed(501, error);
			return;
		}

		// Two IDs produce a string of the form ["id1","id2"], which is sent as the messages query
		// parameter, not as a body.
		JSONArray jsonArrayMessages = new JSONArray();
		for (UUID messageId : eventsID) {
			jsonArrayMessages.put(messageId.toString());
		}
		String messages = jsonArrayMessages.toString();

		HttpQuery query = KandyAccessTokenHelper.createQuery(accessToken);
		query.add("device_id", deviceId);
		query.add("messages", messages);

		// The DELETE targets the same path the events were fetched from; KandyResponseHandler
		// reports the outcome to the listener.
		HttpRequestHelper.deleteAsync(getBaseURL(), getPath(), query, null,
				new KandyResponseHandler(listener));
	}

}
