/*
 * Reacts to application lifecycle notifications by acting on the call service: on
 * "enteredBackGround" every active call is paused, on "comesForeGround" every active call is
 * resumed, and on "notificationServiceStarted" the service is told the notification Android
 * service is bound. Any other event type is only logged.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import java.util.List;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;

/**
 * The application message receiver
 * 
 */
public class ApplicationMessageReceiver extends MessageReceiver {

	/** Class Constants. */
	private static final String TAG = "Application_MessageReceiver";

	/**
	 * Default constructor
	 * 
	 * @param topicName
	 *            The topic name
	 */
	public ApplicationMessageReceiver(String topicName) {
		super(topicName);
	}

	/**
	 * Overridable hook, called once per notification, so a subclass can supply a different call
	 * service.
	 */
	protected CallServiceBase createCallService() {
		return CallServiceProvider.createCallService();
	}

	@Override
	public void handleNotification(NotificationData data) {

		CallServiceBase callService = createCallService();

		LogManager.log(LogLevel.TRACE, TAG, "started handleNotification");

		String eventType = data.getDataString("eventType");
		LogManager.log(LogLevel.INFO, TAG, "Event Type is " + eventType);

		// The literal is the receiver of equals, so a missing eventType (null) matches no branch
		// and causes no exception.
		if ("enteredBackGround".equals(eventType)) {

			LogManager.log(LogLevel.TRACE, TAG, "background !!!");
			// An empty active call list makes the loop a no-op.
			List<Call> calls = callService.getActiveCalls();
			for (Call call : calls) {
				call.paused();
			}

		} else if ("comesForeGround"
				.equals(eventType)) {

			LogManager.log(LogLevel.TRACE, TAG, "foreground !!!");
			List<Call> calls = callService.getActiveCalls();
			for (Call call : calls) {
				call.resumed();
			}
		}

		else if ("notificationServiceStarted".equals(eventType)) {

			LogManager.log(LogLevel.TRACE, TAG, "notification Android service started");
			callService.notificationAndroidServiceBinded();
		}
	}
}
