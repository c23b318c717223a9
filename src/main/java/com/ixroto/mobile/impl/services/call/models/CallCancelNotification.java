/*
 * Copies a NotificationData payload into a plain typed object. The constructor reads six top-level
 * values by fixed key and builds a SessionParams from three values nested under the
 * "sessionParams" group, with a TRACE log line before and after. Every field is then reachable
 * through a getter and can be overwritten through a setter. Nothing is validated or derived along
 * the way.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class CallCancelNotification
{
	private final static String TAG = "CallCancelNotification";
	
	/**
	 * This key is read twice: once at the top level as an int, and once inside the "sessionParams"
	 * group as a string. The notification therefore carries two separate status codes that need
	 * not agree.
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
	
	/**
	 * Holds the top-level int status code, which is separate from the string status code kept in
	 * sessionParams.
	 */
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	/**
	 * The constructor always sets this field, so it is non-null unless it is replaced through
	 * setSessionParams.
	 */
	private SessionParams sessionParams;

	public CallCancelNotification(NotificationData notificationData) 
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing");
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		
		// Actions and SDP are not read from this payload; both are passed as empty strings.
		// SessionParams turns a null reason text or nested status code into "", so those two never
		// come back null from the object built here.
		setSessionParams(new SessionParams("", notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), "", 
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)));
		// Logged only after every field has been assigned, so a failure in any read above leaves
		// the "initializing" line without a matching "initialized".
		LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized");
	}
	
	public String getActive() 
	{
		return active;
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
