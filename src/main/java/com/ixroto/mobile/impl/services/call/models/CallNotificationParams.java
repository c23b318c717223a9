/*
 * Holds three display strings for the two parties of a call: caller number, caller name and callee
 * number. The no-argument constructor leaves all three null. The three-argument constructor
 * assigns them in that order, and toString prints all three values.
 */
package com.ixroto.mobile.impl.services.call.models;

public class CallNotificationParams 
{
	private String callerDisplayNumber;
	private String callerName;
	private String calleeDisplayNumber;
	
	public CallNotificationParams() 
	{		
	}
	
	/**
	 * The argument order matters because all three parameters are strings: swapping two still
	 * compiles but silently mislabels the values.
	 */
	public CallNotificationParams(String callerDisplayNumber, String callerName, String calleeDisplayNumber) 
	{
		this.callerDisplayNumber = callerDisplayNumber;
		this.callerName = callerName;
		this.calleeDisplayNumber = calleeDisplayNumber;
	}
	
	public String getCalleeDisplayNumber() 
	{
		return calleeDisplayNumber;
	}
	
	public String getCallerDisplayNumber() 
	{
		return callerDisplayNumber;
	}
	
	public String getCallerName() 
	{
		return callerName;
	}
	
	public void setCalleeDisplayNumber(String calleeDisplayNumber) 
	{
		this.calleeDisplayNumber = calleeDisplayNumber;
	}
	
	public void setCallerDisplayNumber(String callerDisplayNumber) 
	{
		this.callerDisplayNumber = callerDisplayNumber;
	}
	
	public void setCallerName(String callerName)
	{
		this.callerName = callerName;
	}
	
	@Override
	public String toString()
	{
		return "CallDispositionParams [callerDisplayNumber=" + callerDisplayNumber + ", callerName=" + callerName + ", calleeDisplayNumber=" + calleeDisplayNumber + "]";
	}
}
