/*
 * Pairs a session data string with an actions string. The no-argument constructor leaves both
 * null. The two-argument constructor takes session data first and actions second, which is the
 * reverse of the field order.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallDispositionParams 
{
	private String actions;
	private String sessionData;
	
	public CallDispositionParams() 
	{	
	}
	
	public CallDispositionParams(String sessionData, String actions) 
	{
		this.sessionData = sessionData;
		this.actions = actions;
	}
	
	public String getActions() 
	{
		return actions;
	}

	public String getSessionData() 
	{
		return sessionData;
	}

	public void setActions(String actions) 
	{
		this.actions = actions;
	}

	public void setSessionData(String sessionData) 
	{
		this.sessionData = sessionData;
	}

}
