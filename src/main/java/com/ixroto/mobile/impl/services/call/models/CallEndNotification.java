/*
 * Copies a NotificationData payload into typed fields, like the ring and cancel models, plus an
 * optional group of caller and callee details. Six top-level values are read by fixed key. The
 * "callNotificationParams" group becomes a CallNotificationParams only when existsData reports it
 * present, and the "sessionParams" group always becomes a SessionParams. TRACE lines bracket
 * construction, a WARNING is logged when the caller group is absent, and getReasonText reads
 * through to the held SessionParams.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class CallEndNotification
{
	private final static String TAG = "CallEndNotification";
	
	/**
	 * This key is read at the top level as an int and again inside the "sessionParams" group as a
	 * string. The result is two independent status codes on one notification.
	 */
	private final static String STATUS_CODE_KEY = "statusCode";
	private final static String EVENT_TYPE_KEY = "eventType";
	private final static String EVENT_ID_KEY = "eventId";
	private final static String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private final static String ACTIVE_KEY = "active";
	private final static String TIME_KEY = "time";
	private final static String SESSION_PARAM_KEY = "sessionParams";
	private final static String SESSION_DATA_KEY = "sessionData";
	private final static String REASON_TEXT_CODE_KEY = "reasonText";
	private final static String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
	private final static String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
	private final static String CALLER_NAME_KEY = "callerName";
	private final static String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
	
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	private SessionParams sessionParams;
	/**
	 * Stays null when the payload has no "callNotificationParams" entry, so callers of
	 * getCallNotificationParams must handle null.
	 */
	private CallNotificationParams callNotificationParams;

	public CallEndNotification(NotificationData notificationData) 
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
	
		// Only this group is checked with existsData. The "sessionParams" group below is read
		// without such a check.
		if(notificationData.existsData(CALL_NOTIFICATIONS_PARAM_KEY))
		{
			// The three strings go to the constructor in the order caller display number, caller
			// name, callee display number. Because they are all strings, swapping two of them
			// would still compile but would mislabel the values.
			setCallNotificationParams(new CallNotificationParams(notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY),
					notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY), notificationData.getSubDataString(CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY)));
		}
		else
		{
			LogManager.log(Constants.LogLevel.WARNING, TAG, "call notifications data not found");
		}
		// Actions and SDP are passed as empty strings rather than read from the payload.
		// SessionParams replaces a null reason text or nested status code with "".
		setSessionParams(new SessionParams("", notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), "", 
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)));
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}
	
	public String getActive() 
	{
		return active;
	}
	
	public CallNotificationParams getCallNotificationParams() 
	{
		return callNotificationParams;
	}
	
	public String getEventId() 
	{
		return eventId;
	}
	
	public String getEventType() 
	{
		return eventType;
	}
	
	public String getNotificationChannelId() 
	{
		return notificationChannelId;
	}
	
	/**
	 * Returns the held SessionParams' reason text, which its constructor has already turned from
	 * null into "". This call throws NullPointerException if setSessionParams was given null.
	 */
	public String getReasonText()
	{
		return this.sessionParams.getReasonText();
	}

	public SessionParams getSessionParams() 
	{
		return sessionParams;
	}
	
	public int getStatusCode() 
	{
		return statusCode;
	}
	
	public String getTime() 
	{
		return time;
	}
	
	public void setActive(String active) 
	{
		this.active = active;
	}
	
	public void setCallNotificationParams(CallNotificationParams callNotificationParams) 
	{
		this.callNotificationParams = callNotificationParams;
	}
	
	public void setEventId(String eventId) 
	{
		this.eventId = eventId;
	}
	
	public void setEventType(String eventType) 
	{
		this.eventType = eventType;
	}
	
	public void setNotificationChannelId(String notificationChannelId) 
	{
		this.notificationChannelId = notificationChannelId;
	}
	
	public void setSessionParams(SessionParams sessionParams) 
	{
		this.sessionParams = sessionParams;
	}
	
	public void setStatusCode(int statusCode) 
	{
		this.statusCode = statusCode;
	}
	
	public void setTime(String time) 
	{
		this.time = time;
	}
}
