/*
 * Dispatches each notification by its eventType string. Anonymous register and unregister requests
 * go to the RegistrationService with the AnonymousRegisterApplication listener. Connector and
 * websocket events update the registration state and are passed on to the stored listener. Renewal
 * binder events start or stop presence watching. Listener calls are posted through the
 * registration thread dispatcher, and unknown event types are only logged.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the "registeration" topic: the notification channel's events (a subscription becomes
 * REGISTERED once its channel is connected), the anonymous registration requests of the call-me
 * service and the presence watch requests for the renewal service.
 */
public class Registration_MessageReceiver extends MessageReceiver {

	private static final String TAG = "Registration_MessageReceiver";

	private RegistrationThreadDispatcher threadDispatcher = RegistrationThreadDispatcher.getInstance();

	public Registration_MessageReceiver(String topicName) {
		super(topicName);
	}

	/**
	 * Each notification obtains the service once from here, and every branch then uses that
	 * instance.
	 */
	protected RegistrationService getRegistrationService() {
		return RegistrationService.getInstance();
	}

	@Override
	public void handleNotification(NotificationData data) {
		String eventType = data.getDataString("eventType");
		LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);
		RegistrationService service = getRegistrationService();

		if ("registerAnonym".equals(eventType)) {
			SubscriptionParameters parameters = new SubscriptionParameters();
			// The anonymous subscription copies the configured expiry and notification type but
			// asks for the CallMe service alone.
			parameters.setExpireTime(Config.subscriptionParameters.getExpireTime());
			parameters.setNotificationType(Config.notificationType);
			parameters.setServices(new Constants.SubscribeServices[] { Constants.SubscribeServices.CallMe });
			service.registerToServer(parameters, AnonymousRegisterApplication.getInstance());

		} else if ("unregisterAnonym".equals(eventType)) {
			service.unRegisterFromServer(AnonymousRegisterApplication.getInstance());

		} else if ("connectorResult".equals(eventType)) {
			if ("connected".equals(data.getDataString("connectorState"))) {
				// Only a pending REGISTER_REQUEST_SENT state becomes registered on connect; a
				// connect in any other state just notifies the listener.
				if (service.getRegistrationState() == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
					service.changeStateAfterRegistrationSucceeded(null);
					// The renewal loop starts from here when the renewal service is already bound.
					if (RegistrationService.generalRenewalServiceBinder != null) {
						RegistrationService.generalRenewalServiceBinder.renewRegistrationAfterDelay(Config.subscriptionParameters);
					}
				}
				notifyListener(service, new ListenerCall() {
					@Override
					public void call(RegistrationApplicationListener listener) {
						listener.notificationSocketConnected();
					}
				});
			} else {
				// A failed connector takes errorCode and errorMessage from the notification. A
				// pending registration is failed with them before the socket failure is dispatched
				// to the listener.
				final MobileError error = new MobileError(data.getDataInt("errorCode"), data.getDataString("errorMessage"));
				if (service.getRegistrationState() == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
					service.changeStateAfterRegistrationFailed(service.getRegistrationListener(),
							new MobileException(error.getErrorCode(), error.getErrorMessage()));
				}
				notifyListener(service, new ListenerCall() {
					@Override
					public void call(RegistrationApplicationListener listener) {
						listener.notificationSocketFailedWithError(error);
					}
				});
			}

		} else if ("webSocketEvent".equals(eventType)) {
			// Any webSocketState other than "connecting", including a missing one, is reported as
			// disconnected.
			final boolean connecting = "connecting".equals(data.getDataString("webSocketState"));
			notifyListener(service, new ListenerCall() {
				@Override
				public void call(RegistrationApplicationListener listener) {
					if (connecting) {
						listener.notificationSocketConnecting();
					} else {
						listener.notificationSocketDisconnected();
					}
				}
			});

		} else if ("renewalServiceBinder".equals(eventType)) {
			String eventData = data.getDataString("eventData");
			List<String> contacts = new ArrayList<String>();
			JSONArray list = (JSONArray) data.getData("eventDataList");
			// A missing eventDataList leaves the contact list empty.
			for (int i = 0; list != null && i < list.length(); i++) {
				contacts.add(list.optString(i));
			}
			GeneralRenewalAndroidService.ServiceBinder binder = RegistrationService.generalRenewalServiceBinder;
			// unbind is checked first, so it is handled even when no binder is stored.
			if ("unbind".equals(eventData)) {
				LogManager.log(Constants.LogLevel.INFO, TAG, "Unbinding renewal service: " + data.getDataString("errorMessage"));
				service.unbindRenewealService();
			} else if (binder == null) {
				// Without a binder, the watch fails back as startFailed for startPresence and as
				// stopFailed for any other event data.
				reportWatchFailure("startPresence".equals(eventData) ? "startFailed" : "stopFailed", contacts);
			} else if ("startPresence".equals(eventData)) {
				binder.startWatchingPresence(contacts);
			} else if ("stopPresence".equals(eventData)) {
				binder.stopWatchingPresence(contacts);
			}

		} else {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Unknown event type!!");
		}
	}

	private interface ListenerCall {
		void call(RegistrationApplicationListener listener);
	}

	/** Notifies the stored registration listener, if any. */
	private void notifyListener(RegistrationService service, final ListenerCall call) {
		// The listener is read when the event arrives, so a listener set after this point does not
		// get this event.
		final RegistrationApplicationListener listener = service.getRegistrationListener();
		if (listener != null) {
			threadDispatcher.dispatchNotification(new Runnable() {
				@Override
				public void run() {
					call.call(listener);
				}
			});
		}
	}

	/** Presence watches need a registration: without the renewal service they fail at once. */
	private void reportWatchFailure(String presenceEvent, List<String> contacts) {
		try {
			JSONObject notification = new JSONObject();
			notification.put("eventType", "presenceListener");
			notification.put("presenceEvent", presenceEvent);
			notification.put("presenceEventError", "Not registered");
			notification.put("presenceEventData", new JSONArray(contacts));
			// The failure is wrapped in notificationMessage and fed into the notification engine
			// as a presenceListener message, shaped like a received message.
			NotificationEngine.getInstance().onMessageReceived(new JSONObject().put("notificationMessage", notification).toString());
		} catch (JSONException e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
		}
	}
}
