/*
 * Copies a NotificationData payload into typed fields, in the same way as CallSessionNotification,
 * including the nested "sdp" value. Six top-level values are read by fixed key, and four values
 * from the "sessionParams" group become a SessionParams. Construction writes no log lines, and the
 * getters and setters pass values through unchanged.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class CallUpdateNotification
{
	/**
	 * This key is read twice: as an int at the top level, and as a string within the
	 * "sessionParams" group. The two values are stored separately.
	 */
	private final static String STATUS_CODE_KEY = "statusCode";
	private final static String EVENT_TYPE_KEY = "eventType";
	private final static String EVENT_ID_KEY = "eventId";
	private final static String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
	private final static String ACTIVE_KEY = "active";
	private final static String TIME_KEY = "time";
	private final static String SESSION_PARAM_KEY = "sessionParams";
	private final static String SESSION_DATA_KEY = "sessionData";
	/**
	 * This value lands as the SDP in the SessionParams built below, whereas the ring, cancel and
	 * end models leave that slot empty.
	 */
	private final static String SDP_KEY = "sdp";
	private final static String REASON_TEXT_CODE_KEY = "reasonText";
	
	private int statusCode;
	private String eventType;
	private String eventId;
	private String notificationChannelId;
	private String active;
	private String time;
	/**
	 * The constructor always sets this field, so it is non-null unless setSessionParams replaces
	 * it.
	 */
	private SessionParams sessionParams;

	public CallUpdateNotification(NotificationData notificationData) 
	{
		setStatusCode(notificationData.getDataInt(STATUS_CODE_KEY));
		setEventType(notificationData.getDataString(EVENT_TYPE_KEY));
		setEventId(notificationData.getDataString(EVENT_ID_KEY));
		setNotificationChannelId(notificationData.getDataString(NOTIFICATION_CHANNEL_ID_KEY));
		setActive(notificationData.getDataString(ACTIVE_KEY));
		setTime(notificationData.getDataString(TIME_KEY));
		// Actions is the only value forced to an empty string. Session data and SDP keep whatever
		// the reads return, and the reason text and nested status code are turned into "" when
		// null.
		setSessionParams(new SessionParams("", notificationData.getSubDataString(SESSION_PARAM_KEY, SESSION_DATA_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, SDP_KEY),
				notificationData.getSubDataString(SESSION_PARAM_KEY, REASON_TEXT_CODE_KEY), 
				notificationData.getSubDataString(SESSION_PARAM_KEY, STATUS_CODE_KEY)));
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
