/*
 * Holds the status code and session data of a call control reply. Both fields carry Gson's
 * @Expose, so Gson reads and writes them when it is configured to require that annotation.
 * toString prints both values.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

public class CallControlResponse
{
	@Expose 
	private int statusCode;

	@Expose
	private String sessionData;
	
	public String getSessionData() 
	{
		return sessionData;
	}
	
	public int getStatusCode() 
	{
		return statusCode;
	}
	
	public void setSessionData(String sessionData) 
	{
		this.sessionData = sessionData;
	}
	
	public void setStatusCode(int statusCode) 
	{
		this.statusCode = statusCode;
	}
	
	@Override
	public String toString() 
	{
		return "CallControlResponse [statusCode=" + statusCode + ", sessionData=" + sessionData + "]";
	}
}
