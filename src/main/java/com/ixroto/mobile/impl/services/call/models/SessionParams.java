/*
 * Groups five session strings. The constructor replaces a null reason text or status code with an
 * empty string. Only actions, sdp and sessionData have setters, so those two stay non-null for the
 * object's lifetime, while the other three may be null.
 */
package com.ixroto.mobile.impl.services.call.models;

public class SessionParams 
{
	private String actions;
	private String sessionData;
	private String sdp;
	private String reasonText;
	/**
	 * Kept as a string, unlike the int statusCode on the notification models that build this
	 * object.
	 */
	private String statusCode;
	
	public SessionParams(String actions, String sessionData, String sdp, String reasonText, String statusCode)
	{
		this.actions = actions;
		this.sessionData =  sessionData;
		this.sdp = sdp;
		this.reasonText = (reasonText == null) ? "" : reasonText;
		this.statusCode = (statusCode == null) ? "" : statusCode;
	}
	
	public String getActions() 
	{
		return actions;
	}
	
	public String getReasonText() 
	{
		return reasonText;
	}
	
	public String getSdp() 
	{
		return sdp;
	}
	
	public String getSessionData() 
	{
		return sessionData;
	}
	
	public String getStatusCode() 
	{
		return statusCode;
	}

	public void setActions(String actions) 
	{
		this.actions = actions;
	}

	public void setSdp(String sdp) 
	{
		this.sdp = sdp;
	}

	public void setSessionData(String sessionData) 
	{
		this.sessionData = sessionData;
	}
}
